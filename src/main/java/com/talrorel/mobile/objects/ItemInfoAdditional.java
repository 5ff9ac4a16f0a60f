/*
 * Groups one item's inventory records, lots, shopping list entries and open order quantity. Each
 * list is created empty, so callers can loop over it without a null check.
 */
package com.talrorel.mobile.objects;

import java.util.ArrayList;

/**
 * Inventory, lots, purchase history and open quantity of one item from getProductInfo.
 */
public class ItemInfoAdditional {
    private String itemNumber = "";
    private ArrayList<Inventory> inventoryList = new ArrayList<Inventory>();
    private ArrayList<InventoryLots> lotsList = new ArrayList<InventoryLots>();
    private ArrayList<ShoppingList> shoppingList = new ArrayList<ShoppingList>();
    private Double openOrdQty = 0.0;

    public String getItemNumber() {
        return itemNumber;
    }

    /**
     * Returns the live list, not a copy, so changes by a caller change this object.
     */
    public ArrayList<Inventory> getInventoryList() {
        return inventoryList;
    }

    public ArrayList<InventoryLots> getLotsList() {
        return lotsList;
    }

    public ArrayList<ShoppingList> getShoppingList() {
        return shoppingList;
    }

    public Double getOpenOrdQty() {
        return openOrdQty;
    }
}
