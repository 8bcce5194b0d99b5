// Stand-in for the multi-item adapter library (com.evvazo.multiitem.adapter): a RecyclerView adapter over mixed items, each kind drawn
// by its registered manager (a UniqueItemManager by its own). setDataItems shares the caller's list.
package com.evvazo.multiitem.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evvazo.multiitem.adapter.holder.BaseViewHolder;
import com.evvazo.multiitem.adapter.holder.BaseViewHolderManager;
import com.evvazo.multiitem.item.UniqueItemManager;
import com.evvazo.multiitem.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseItemAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<Object> items = new ArrayList<>();
    private final Map<Class<?>, BaseViewHolderManager<?>> managers = new HashMap<>();
    private final List<BaseViewHolderManager<?>> viewTypes = new ArrayList<>();
    private OnItemLongClickListener onItemLongClickListener;

    public <T> void register(Class<T> cls, BaseViewHolderManager<T> manager) {
        managers.put(cls, manager);
    }

    @SuppressWarnings("unchecked")
    public void setDataItems(List<?> list) {
        items = (List<Object>) list;
        notifyDataSetChanged();
    }

    public void addDataItems(List<?> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void addDataItem(Object item) {
        addDataItem(items.size(), item);
    }

    public void addDataItem(int position, Object item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public Object removeDataItem(int position) {
        Object item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    public void moveDataItem(int from, int to) {
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
    }

    public List<Object> getDataList() {
        return items;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    private BaseViewHolderManager<?> managerOf(Object item) {
        if (item instanceof UniqueItemManager) return ((UniqueItemManager) item).getItemManager();
        for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass()) {
            if (managers.containsKey(c)) return managers.get(c);
        }
        throw new IllegalStateException("no manager registered for " + item.getClass());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        BaseViewHolderManager<?> m = managerOf(items.get(position));
        if (!viewTypes.contains(m)) viewTypes.add(m);
        return viewTypes.indexOf(m);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = viewTypes.get(viewType).createViewHolder(parent);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return onItemLongClickListener != null && onItemLongClickListener.onLongClick(holder);
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Object item = items.get(position);
        holder.setItemData(item);
        ((BaseViewHolderManager<Object>) managerOf(item)).onBindViewHolder(holder, item);
    }
}
