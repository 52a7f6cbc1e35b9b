/*
 * Shows the company domains entered before, read once in onCreate from a private preferences file,
 * and reports a tapped name or a closed name to the host. Attaching to a host that does not
 * implement OnFragmentInteraction throws a RuntimeException. Closing a name changes only the
 * in-memory list and the shown rows; the listener receives the name.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cofocoko.ssl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Drop-down of the company domains used before (no-clear preference "my_old_domain_name"). A tap
 * on a name picks it; the close icon drops it from the list. Both are reported to the hosting
 * activity, which must implement OnFragmentInteraction.
 */
public class CompanyNameHistoryFragment extends Fragment {

    private OnFragmentInteraction mListener;
    private final List<String> mNames = new ArrayList<>();
    private HistoryAdapter mAdapter;

    public static CompanyNameHistoryFragment newInstance() {
        return new CompanyNameHistoryFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteraction) {
            mListener = (OnFragmentInteraction) context;
        } else {
            // Failing at attach makes a missing listener show up at once instead of taps doing
            // nothing.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The set is copied into a list so rows have positions; their order is the set's iteration
        // order, and a missing key leaves the list empty.
        Set<String> names = getActivity().getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE)
                .getStringSet("my_old_domain_name", null);
        if (names != null) {
            mNames.addAll(names);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_name_history, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_company_name_history);
        mAdapter = new HistoryAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.itemSelected(mNames.get(position));
                }
            }
        });
        return view;
    }

    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNames.size();
        }

        @Override
        public Object getItem(int position) {
            return mNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_company_name_history, parent, false);
            }
            // The name is captured rather than the position, so the close handler removes the
            // right entry even after earlier rows have shifted.
            final String name = mNames.get(position);
            ((TextView) convertView.findViewById(R.id.tv_company_name_item)).setText(name);
            convertView.findViewById(R.id.iv_company_name_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by value; the names came from a Set, so at most one entry matches.
                    // This class does not rewrite the preference, and persisting the removal is
                    // left to closeItem.
                    mNames.remove(name);
                    // Redraws at once so the closed row disappears before the host is told.
                    notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.closeItem(name);
                    }
                }
            });
            return convertView;
        }
    }

    public interface OnFragmentInteraction {
        void itemSelected(String companyName);

        void closeItem(String companyName);
    }
}
