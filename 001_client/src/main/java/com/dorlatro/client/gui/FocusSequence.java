package com.dorlatro.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Vector;

/**
 * FocusSequence - A class to define a focus traversal sequence for tabbing between components.
 */
public class FocusSequence extends FocusTraversalPolicy {

    /**
     * The defined order of GUI components used when tabbing between components.
     */
    private Vector<Component> order;

    /**
     * Constructor for the FocusSequence.
     */
    public FocusSequence() {
        order = new Vector<Component>();
    }

    /**
     * Add the desired component to the focus sequence.
     * @param c
     *            The desired component {@link Component}.
     */
    public void add(Component c) {
        order.add(c);
    }

    /**
     * Gets the next component in the focus sequence that is tab-able.
     * @see java.awt.FocusTraversalPolicy#getComponentAfter(java.awt.Container,
     *      java.awt.Component)
     */
    @Override
    public Component getComponentAfter(Container aContainer, Component aComponent) {
        Component focusComponent;
        Component nextComponent;
        if (order.size() <= 0) {
            return null;
        }
        // An unknown or null component gives index -1, so the walk starts at element 0; past the
        // last element it wraps to the first.
        int idx = (order.indexOf(aComponent) + 1) % order.size();
        nextComponent = order.get(idx);
        focusComponent = nextComponent;
        // Each skip steps one element further; with no eligible component the walk stops once it
        // comes back round to the starting element and returns null.
        do {
            // A component is only eligible when it is enabled, focusable and displayable at the
            // time of the call.
            if (focusComponent.isEnabled() && focusComponent.isFocusable() && focusComponent.isDisplayable()) {
                return focusComponent;
            } else {
                idx = (idx + 1) % order.size();
                focusComponent = order.get(idx);
            }
        } while (focusComponent != nextComponent);
        return null;
    }

    /**
     * Gets the previous component in the focus sequence that is tab-able.
     * @see java.awt.FocusTraversalPolicy#getComponentBefore(java.awt.Container,
     *      java.awt.Component)
     */
    @Override
    public Component getComponentBefore(Container aContainer, Component aComponent) {
        int idx;
        Component focusComponent, prevComponent;
        if (order.size() <= 0) {
            return null;
        }
        // An unknown component gives -2, which like the first element's -1 wraps to the last
        // element.
        idx = order.indexOf(aComponent) - 1;
        if (idx < 0) {
            idx = order.size() - 1;
        }
        prevComponent = order.get(idx);
        focusComponent = prevComponent;
        do {
            if (focusComponent.isEnabled() && focusComponent.isFocusable() && focusComponent.isDisplayable()) {
                return focusComponent;
            } else {
                idx = (idx + order.size() - 1) % order.size();
                focusComponent = order.get(idx);
            }
        } while (focusComponent != prevComponent);
        return null;
    }

    /**
     * Gets the first component in the focus sequence that is tab-able.
     * @see java.awt.FocusTraversalPolicy#getFirstComponent(java.awt.Container)
     */
    @Override
    public Component getFirstComponent(Container aContainer) {
        Component firstComponent;
        Component focusComponent;
        if (order.size() <= 0) {
            return null;
        }
        firstComponent = order.get(0);
        focusComponent = firstComponent;
        // The search runs forward from the first element and wraps, so the result can come from
        // anywhere in the list.
        do {
            if (focusComponent.isEnabled() && focusComponent.isFocusable() && focusComponent.isDisplayable()) {
                return focusComponent;
            } else {
                focusComponent = getComponentAfter(aContainer, focusComponent);
            }
        } while (focusComponent != null && focusComponent != firstComponent);
        return null;
    }

    /**
     * Gets the last component in the focus sequence that is tab-able.
     * @see java.awt.FocusTraversalPolicy#getLastComponent(java.awt.Container)
     */
    @Override
    public Component getLastComponent(Container aContainer) {
        Component lastComponent;
        Component focusComponent;
        if (order.size() <= 0) {
            return null;
        }
        lastComponent = order.lastElement();
        focusComponent = lastComponent;
        // The search runs backward from the last element and wraps.
        do {
            if (focusComponent.isEnabled() && focusComponent.isFocusable() && focusComponent.isDisplayable()) {
                return focusComponent;
            } else {
                focusComponent = getComponentBefore(aContainer, focusComponent);
            }
        } while (focusComponent != null && focusComponent != lastComponent);
        return null;
    }

    /**
     * Gets the default component in the focus sequence that is tab-able.
     */
    @Override
    public Component getDefaultComponent(Container aContainer) {
        // The default focus target is the first eligible component.
        return getFirstComponent(aContainer);
    }
}
