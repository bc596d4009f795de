/*
 * Shows the groups held by App's mesh info in a list. A long press opens GroupSettingActivity and
 * passes the pressed group under the "group" extra.
 */
package com.telink.ble.mesh.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.telink.ble.mesh.model.GroupInfo;
import com.telink.ble.mesh.ui.GroupSettingActivity;
import com.telink.ble.mesh.ui.adapter.BaseRecyclerViewAdapter;
import com.telink.ble.mesh.ui.adapter.GroupAdapter;

import java.util.List;

public class GroupFragment extends BaseMeshFragment {

    private List<GroupInfo> groups;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Clearing the navigation icon removes the toolbar's navigation button. The import is the
        // framework android.widget.Toolbar, so the view with this id in the layout must be of that
        // type, or this line throws a ClassCastException.
        toolbar.setNavigationIcon(null);

        setTitle(view, "Group");

        RecyclerView rvDevices = view.findViewById(R.id.rv_group);

        // Holds the mesh info's own list object, so the long-press handler reads positions from
        // the same list that is given to the adapter.
        groups = App.instance.getMeshInfo().groups;
        GroupAdapter mAdapter = new GroupAdapter(getActivity(), groups);
        rvDevices.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvDevices.setAdapter(mAdapter);

        mAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public boolean onLongClick(int position) {
                Intent intent = new Intent(getActivity(), GroupSettingActivity.class);
                // putExtra accepts a GroupInfo only if it is Serializable or Parcelable.
                intent.putExtra("group", groups.get(position));
                startActivity(intent);
                return false;
            }
        });
    }
}
