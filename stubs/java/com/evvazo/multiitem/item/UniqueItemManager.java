// Stand-in for the multi-item adapter library (com.evvazo.multiitem.item): a data item that is drawn by its own manager.
package com.evvazo.multiitem.item;

import com.evvazo.multiitem.adapter.holder.BaseViewHolderManager;

public class UniqueItemManager extends BaseItemData {
    private final BaseViewHolderManager<UniqueItemManager> itemManager;

    public UniqueItemManager(BaseViewHolderManager<UniqueItemManager> itemManager) {
        this.itemManager = itemManager;
    }

    public BaseViewHolderManager<UniqueItemManager> getItemManager() {
        return itemManager;
    }
}
