// Stand-in for Create's BeltInventory: the items on a belt, which processing replaces in place.
package com.simibubi.create.content.kinetics.belt.transport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.simibubi.create.content.kinetics.belt.behaviour.TransportedItemStackHandlerBehaviour.TransportedResult;

public class BeltInventory {
    private final List<TransportedItemStack> items = new ArrayList<>();

    public void addItem(TransportedItemStack item) {
        items.add(item);
    }

    public List<TransportedItemStack> getTransportedItems() {
        return items;
    }

    // Each item within maxDistance of position is handed to the function; a null result leaves it as it is.
    public void applyToEachWithin(float position, float maxDistance, Function<TransportedItemStack, TransportedResult> processFunction) {
        for (TransportedItemStack item : new ArrayList<>(items)) {
            if (Math.abs(item.beltPosition - position) >= maxDistance) {
                continue;
            }
            TransportedResult result = processFunction.apply(item);
            if (result != null) {
                int at = items.indexOf(item);
                items.remove(at);
                List<TransportedItemStack> replacement = new ArrayList<>(result.getOutputs());
                if (result.getHeldOutput() != null) {
                    replacement.add(result.getHeldOutput());
                }
                items.addAll(at, replacement);
            }
        }
    }
}
