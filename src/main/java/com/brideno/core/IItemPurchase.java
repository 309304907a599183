package com.brideno.core;

/**
 * Purchase view of an item: is it bought, can it be bought, and its id.
 */
public interface IItemPurchase {
    /**
     * Same signature as IItem.isPurchased, so one class can implement both interfaces.
     */
    boolean isPurchased();

    boolean isPurchasable();

    String getItemId();
}
