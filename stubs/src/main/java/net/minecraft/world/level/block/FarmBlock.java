// Stand-in for Minecraft's FarmBlock: tilled soil that crops grow on.
package net.minecraft.world.level.block;

public class FarmBlock extends Block {
    public FarmBlock(Properties properties) {
        super(properties);
    }
}
