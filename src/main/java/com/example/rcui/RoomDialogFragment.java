/*
 * Shows a full-width dialog listing rooms that the user can check one by one or all at once. The
 * rooms come from the "list" argument, a serialized ArrayList of RoomIcon. Each change flips the
 * RoomIcon objects in place and redraws the list. Cancel only closes the dialog. Send closes it
 * and passes the same list, with its current check flags, to the registered listener.
 */
package com.example.rcui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.R;

import java.util.ArrayList;
import java.util.List;

public class RoomDialogFragment extends DialogFragment {

    /**
     * Stays null until onSetClickDialogListener is called. Without it, Send closes the dialog and
     * reports nothing.
     */
    private SetOnClickDialogListener mSetOnClickListener;
    private String data01;
    private List<RoomIcon> roomList;
    /**
     * Saved in onAttach, which runs before onCreateView, where it builds the layout manager and
     * the adapter.
     */
    private Context mContext;
    private static final int QRCODE_SIZE = 700;
    private GroupRoomInfoAdapter adapter;
    /**
     * A tap counter whose parity picks the action. Starting at 1, the first tap makes 2 (even) and
     * checks all rooms. The second makes 3 (odd) and unchecks them all.
     */
    private int checkInt = 1;


    public interface SetOnClickDialogListener {
        void onClickDialogListener(List<RoomIcon> listCheck, boolean check);
    }

    public void onSetClickDialogListener(SetOnClickDialogListener setOnClickListener) {
        mSetOnClickListener = setOnClickListener;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        // A full-width, content-height dialog. It is applied in onStart because the window exists
        // by then.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        roomList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {

            data01 = getArguments().getString("Data01");

            // When arguments are present they must hold a "list" entry. A missing entry gives
            // null, and addAll then throws NullPointerException.
            roomList.addAll((ArrayList<RoomIcon>) getArguments().getSerializable("list"));
            Log.e("Tag","Data01:"+data01+roomList);
        }

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A window feature can only be requested before the dialog's content is set, which is
            // why this runs here, before the view is returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
        }

        View v = inflater.inflate(R.layout.rc_room_adapter, container, false);
        Button btnCancel = v.findViewById(R.id.btnCancel);
        Button btnSend = v.findViewById(R.id.btnSend);


        TextView tv_all_title = v.findViewById(R.id.tv_all_title);

        final RecyclerView recyclerview = v.findViewById(R.id.rc_room_recycler);
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));

        adapter = new GroupRoomInfoAdapter(mContext, roomList);

        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Flips only the tapped room, then redraws every row.
                roomList.get(position).setCheck(!roomList.get(position).getCheck());

                adapter.notifyDataSetChanged();
            }
        });
        tv_all_title.setOnClickListener(v1 -> {
            checkInt++;
            if (checkInt % 2 != 0) {
                for (int i = 0; i < roomList.size(); i++) {
                    if (roomList.get(i).getCheck()) {
                        roomList.get(i).setCheck(false);
                    }
                }
                // Sets the select-all label so the next tap, which makes the counter even, checks
                // every room.
                tv_all_title.setText("全选");
            } else {
                for (int i = 0; i < roomList.size(); i++) {
                    if (!roomList.get(i).getCheck()) {
                        roomList.get(i).setCheck(true);
                    }
                }
                tv_all_title.setText("取消");
            }

            adapter.notifyDataSetChanged();
        });


        //点击取消按钮处理业务
        btnCancel.setOnClickListener(v1 -> getDialog().cancel());



        //点击发送按钮处理业务

        btnSend.setOnClickListener(v13 -> {
            // The boolean is always true, and the listener gets the mutated list itself, including
            // rooms left unchecked.
            getDialog().cancel();
            if (mSetOnClickListener != null)
                mSetOnClickListener.onClickDialogListener(roomList, true);
        });
        return v;
    }


    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }


}
