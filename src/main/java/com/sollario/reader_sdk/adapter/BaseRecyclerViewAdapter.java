/*
 * Keeps the rows in mList and a separate selection map; setItems and cancelSelections both clear
 * the selection and redraw every row. onCreateViewHolder inflates the subclass layout for the view
 * type, attaches the long-click listener to the row's root view, and then lets the subclass build
 * the holder. The click listener is only stored here. Selection colour, text colour and the SDK's
 * primary font are kept for row drawing.
 */
package com.sollario.reader_sdk.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.ReaderManagerInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows can be selected; a click goes to the item listener, a long click to
 * the selection listener.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> mList = new ArrayList<>();
    protected SparseBooleanArray mSelectedItems = new SparseBooleanArray();
    protected int mSelectionColour = Color.LTGRAY;
    protected int mTextColour = Color.BLACK;
    /**
     * Null when the SDK had not started when the adapter was built.
     */
    protected Typeface mPrimaryFont;
    protected View.OnClickListener mItemClickListener;
    protected View.OnLongClickListener mItemLongClickListener;

    public BaseRecyclerViewAdapter(View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        mItemClickListener = onClickListener;
        mItemLongClickListener = onLongClickListener;
        if (ReaderManagerInstance.getInstance() != null) {
            // Read once at construction, so later styling changes do not reach an existing
            // adapter.
            mPrimaryFont = ReaderManagerInstance.getInstance().getStylingManager().getPrimaryFont();
        }
    }

    public abstract int getLayout(int viewType);

    protected abstract VH getViewHolder(View view, int viewType);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        view.setOnLongClickListener(mItemLongClickListener);
        return getViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public List<T> getItems() {
        // Returns a copy, so changing it leaves the adapter untouched; getList returns the live
        // list.
        return new ArrayList<>(mList);
    }

    public List<T> getList() {
        return mList;
    }

    public void setItems(List<T> items) {
        // null becomes an empty list so getItemCount cannot fail; the given list is kept as is
        // rather than copied.
        mList = items == null ? new ArrayList<>() : items;
        mSelectedItems.clear();
        notifyDataSetChanged();
    }

    public void cancelSelections() {
        mSelectedItems.clear();
        notifyDataSetChanged();
    }
}
