// Stand-in for the multi-item adapter library (com.evvazo.multiitem.item): base of the adapter's data items.
package com.evvazo.multiitem.item;

public class BaseItemData {
}
