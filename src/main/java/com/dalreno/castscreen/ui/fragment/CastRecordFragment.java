/*
 * Shows the stored cast history as a list whose entries can be re-cast or deleted. On each resume
 * the records are read from CastRecordStore on an IO thread and handed to the adapter on the UI
 * thread. The adapter keeps them in a SortedList whose order and change notices come from
 * CastRecordSortCallback. Re-casting only posts the chosen record on MessageBus; deleting removes
 * it from both the list and the store.
 */
package com.dalreno.castscreen.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import app.cast.screen.common.BaseRecyclerAdapter;
import app.cast.screen.common.BaseViewHolder;
import app.cast.screen.databinding.FragmentCastRecordBinding;
import app.cast.screen.module.record.CastRecordSortCallback;
import app.cast.screen.module.record.CastRecordStore;
import common.util.MessageBus;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.dalreno.castscreen.R;
import com.dalreno.castscreen.datemodel.CastRecord;
import com.draveto.module.smartapp.app.QXFragment;

import java.util.List;

public class CastRecordFragment extends QXFragment {

    public FragmentCastRecordBinding binding;
    /**
     * Created in initView from onCreateView; while null, updateRecords drops any loaded records.
     */
    public RecordAdapter adapter;

    public CastRecordFragment() {
        super(0);
    }

    private void loadRecords() {
        // Runs on an IO pool thread, keeping store access off the UI thread.
        List<CastRecord> records = CastRecordStore.getAll();
        FragmentActivity activity = getActivity();
        // If the fragment is detached by the time loading ends, getActivity is null and the result
        // is dropped.
        if (activity != null) activity.runOnUiThread(() -> updateRecords(records));
    }

    private void updateRecords(List<CastRecord> records) {
        if (adapter != null) adapter.replaceRecords(records);
    }

    public static CastRecordFragment newInstance() {
        return new CastRecordFragment();
    }

    public final void initView() {
        binding.rvRecords.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecordAdapter();
        binding.rvRecords.setAdapter(adapter);
        // Tapping a row opens the re-cast confirmation for that row's position.
        adapter.setItemClickListener(this::showRecastDialog);
    }

    private void showRecastDialog(RecyclerView recyclerView,
                                  BaseViewHolder h, int position) {
        new android.app.AlertDialog.Builder(getContext())
                .setMessage("再次投屏到设备？")
                .setNeutralButton("取消", null)
                .setNegativeButton("确认", (dialog, which) -> onConfirmCast(position, dialog, which))
                .show();
    }

    private void onConfirmCast(int position,
                               DialogInterface dialog, int which) {
        // The position was read when the row was tapped and indexes the SortedList in its sorted
        // order.
        CastRecord record = adapter.getRecords().get(position);
        MessageBus.post("TAG_SELECT_CAST_RECORD", record);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding and, through initView, the adapter are rebuilt on each onCreateView, so a
        // recreated view starts empty until onResume reloads.
        binding = FragmentCastRecordBinding.inflate(getLayoutInflater());
        initView();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The banner is placed into adContainer once the view hierarchy exists.
        getAdManager().showBanner("ad_banner_mirror",
                binding.adContainer);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume lets records added while another screen was shown appear on
        // return.
        ThreadUtils.getIoPool().execute(() -> loadRecords());
    }

    public class RecordAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        public RecyclerView recyclerView;
        public SortedList<CastRecord> records;
        public BaseRecyclerAdapter.OnItemClickListener itemClickListener;

        public RecordAdapter() {
            // The SortedList takes its sort order and item identity from CastRecordSortCallback,
            // which also receives this adapter.
            records = new SortedList<CastRecord>(CastRecord.class, new CastRecordSortCallback(this));
        }

        public void setItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public SortedList<CastRecord> getRecords() {
            return records;
        }

        public void replaceRecords(List<CastRecord> records) {
            if (this.records != null) {
                // Clear followed by addAll swaps in the whole new set, and notifyDataSetChanged
                // rebinds every row; an empty list leaves the adapter with no rows.
                this.records.clear();
                this.records.addAll(records);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                 int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.layout_item_media_record,
                    parent, false);
            return BaseViewHolder.create(getContext(), view);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            this.recyclerView = null;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder,
                                     int position) {
            // Indexes the SortedList, so rows follow the callback's order rather than the order
            // returned by the store.
            CastRecord record = records.get(position);
            holder.setText(R.id.tv_name,
                    record.getName());
            holder.setText(R.id.tv_time, TimeUtils.millis2String(record.getTime(),
                    "yyyy-MM-dd HH:mm:ss"));
            holder.setImageResource(R.id.iv_icon, record.getIconRes());

            if (itemClickListener != null) {
                // getAdapterPosition is read at click time, not bind time, so the index reflects
                // any moves since binding.
                holder.itemView.setOnClickListener(view -> onItemClick(holder, holder.getAdapterPosition(),
                        view));
            }
            // The iv_add view serves as the delete control; it captures this record, and the
            // position is read when it is clicked.
            holder.getView(R.id.iv_add).setOnClickListener(view -> onDeleteClick(record, holder.getAdapterPosition(),
                    view));
        }

        private void onItemClick(BaseViewHolder holder,
                                 int position, View view) {
            itemClickListener.onItemClick(recyclerView, holder, position);
        }

        private void onDeleteClick(CastRecord record,
                                   int position, View view) {
            confirmDelete(record, position);
        }

        public final void confirmDelete(CastRecord record,
                                        int position) {
            new android.app.AlertDialog.Builder(getContext())
                    .setMessage("确认删除记录？")
                    .setNeutralButton("取消", null)
                    .setPositiveButton("删除", (dialog, which) -> deleteRecord(record, position
                            , dialog, which))
                    .show();
        }

        private void deleteRecord(CastRecord record, int position,
                                  DialogInterface dialog, int which) {
            // The record leaves the in-memory list, the row removal is announced, and only then is
            // the stored copy deleted.
            records.remove(record);
            notifyItemRemoved(position);
            CastRecordStore.delete(record);
        }
    }
}
