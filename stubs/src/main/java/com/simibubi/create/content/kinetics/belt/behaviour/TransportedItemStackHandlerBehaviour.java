// Stand-in for Create's TransportedItemStackHandlerBehaviour: only its TransportedResult, what processing turns a belt item into.
package com.simibubi.create.content.kinetics.belt.behaviour;

import java.util.List;

import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;

import org.jetbrains.annotations.Nullable;

public class TransportedItemStackHandlerBehaviour {
    /**
     * Has only the two convert factories; Create's TransportedResult also offers doNothing and
     * removeItem, among others.
     */
    public static final class TransportedResult {
        private final List<TransportedItemStack> outputs;
        @Nullable
        private final TransportedItemStack heldOutput;

        private TransportedResult(List<TransportedItemStack> outputs, @Nullable TransportedItemStack heldOutput) {
            this.outputs = outputs;
            this.heldOutput = heldOutput;
        }

        public static TransportedResult convertTo(List<TransportedItemStack> outputs) {
            return new TransportedResult(outputs, null);
        }

        // The outputs, and what stays behind of the processed stack.
        public static TransportedResult convertToAndLeaveHeld(List<TransportedItemStack> outputs, TransportedItemStack heldOutput) {
            return new TransportedResult(outputs, heldOutput);
        }

        public List<TransportedItemStack> getOutputs() {
            return outputs;
        }

        @Nullable
        public TransportedItemStack getHeldOutput() {
            return heldOutput;
        }
    }
}
