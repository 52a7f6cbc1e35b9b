/*
 * Binds a list of LabelListModel tabs to the drawer grid and holds the active index in mActive.
 * Callers move the selection through notifyDataSetChanged(int), which stores the new index before
 * redrawing. The click listener reads the Integer tag on the clicked view to learn which row was
 * hit.
 */
package com.dravevo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.model.LabelListModel;

import java.io.File;
import java.util.List;

/**
 * Grid of open tabs in the drawer: title, snapshot and a close button per tab, the active one
 * highlighted. The title, snapshot and close views carry their position as an Integer tag and
 * report clicks to the item click listener. Row 0 (home) cannot be closed.
 */
public class TabListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<LabelListModel> mList;
    private int mActive;
    private View.OnClickListener mItemClickListener;

    public TabListAdapter(Context context, List<LabelListModel> list, int active) {
        mContext = context;
        mList = list;
        mActive = active;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        mItemClickListener = listener;
    }

    public void notifyDataSetChanged(int active) {
        mActive = active;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Views are looked up again on each bind. The snapshot file is decoded from disk on the UI
     * thread every time a cell is drawn.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_browser_tab, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
        View close = convertView.findViewById(R.id.close);
        LabelListModel model = mList.get(position);

        title.setText(model.getTitle());
        String thumbPath = model.getThumbPath();
        // A missing or deleted snapshot clears the image, so a recycled cell does not show another
        // tab's snapshot.
        if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
            thumb.setImageBitmap(BitmapFactory.decodeFile(thumbPath));
        } else {
            thumb.setImageDrawable(null);
        }
        // The selected state drives the highlight: with mActive 2, only the third cell is
        // selected.
        convertView.setSelected(position == mActive);
        close.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        // Tags are reset on every bind because cells are recycled. The listener is read at bind
        // time, so setting it after rows are drawn takes effect only on the next redraw.
        title.setTag(position);
        thumb.setTag(position);
        close.setTag(position);
        title.setOnClickListener(mItemClickListener);
        thumb.setOnClickListener(mItemClickListener);
        close.setOnClickListener(mItemClickListener);
        return convertView;
    }
}
