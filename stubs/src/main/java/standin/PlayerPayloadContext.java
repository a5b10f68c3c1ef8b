// Stand-in for the network side of the host: delivers a packet from a player on the server thread.
package standin;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PlayerPayloadContext(Player player) implements IPayloadContext {
    // The stand-in host has one thread, so queued work runs at once; a failure fails the future.
    @Override
    public CompletableFuture<Void> enqueueWork(Runnable task) {
        try {
            task.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
