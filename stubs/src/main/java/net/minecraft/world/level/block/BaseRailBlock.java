// Stand-in for Minecraft's BaseRailBlock: the rails minecarts run on.
package net.minecraft.world.level.block;

public abstract class BaseRailBlock extends Block {
    protected BaseRailBlock(Properties properties) {
        super(properties);
    }
}
