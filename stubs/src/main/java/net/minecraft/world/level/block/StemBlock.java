// Stand-in for Minecraft's StemBlock: a melon or pumpkin stem.
package net.minecraft.world.level.block;

public class StemBlock extends Block {
    public StemBlock(Properties properties) {
        super(properties);
    }
}
