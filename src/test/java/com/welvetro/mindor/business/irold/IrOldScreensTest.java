package com.welvetro.mindor.business.irold;

import static com.welvetro.mindor.business.irold.IrRig.clickItem;
import static com.welvetro.mindor.business.irold.IrRig.dialog;
import static com.welvetro.mindor.business.irold.IrRig.idle;
import static com.welvetro.mindor.business.irold.IrRig.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.App;
import com.welvetro.mindor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The old IR remotes ("irc/remote"): adding by type, brand and model or by key match, and using them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class IrOldScreensTest {
    private IrRig rig;

    @Before
    public void start() throws Exception {
        rig = new IrRig();
    }

    @After
    public void stop() throws Exception {
        rig.stop();
    }

    @Test
    public void aTvRemoteIsAddedByHubTypeBrandAndModelAndListedOn() throws Exception {
        IrSelectorActivity hubs = Robolectric.buildActivity(IrSelectorActivity.class).setup().get();
        rig.await(() -> ((RecyclerView) hubs.findViewById(R.id.rv_online_devices)).getAdapter() != null);
        assertEquals(2, ((RecyclerView) hubs.findViewById(R.id.rv_online_devices)).getAdapter().getItemCount());
        clickItem(hubs.findViewById(R.id.rv_online_devices), 0);
        IrStyleDeviceActivity types = next(hubs, IrStyleDeviceActivity.class);
        rig.await(() -> ((RecyclerView) types.findViewById(R.id.rv_activity_ir)).getAdapter().getItemCount() == 7);
        clickItem(types.findViewById(R.id.rv_activity_ir), 1);                       // 电视
        dialog(types).findViewById(R.id.tvBrand).performClick();
        IrBrandFourActivity brands = next(types, IrBrandFourActivity.class);
        rig.await(() -> ((RecyclerView) brands.findViewById(R.id.rv_ir_brand)).getAdapter().getItemCount() == 3);
        clickItem(brands.findViewById(R.id.rv_ir_brand), 2);                         // 海信
        IrOldModelActivity models = next(brands, IrOldModelActivity.class);
        rig.await(() -> ((RecyclerView) models.findViewById(R.id.rv_ir_brand)).getAdapter().getItemCount() == 2);
        clickItem(models.findViewById(R.id.rv_ir_brand), 1);
        OldTvActivity tv = next(models, OldTvActivity.class);
        rig.await(() -> ((RecyclerView) tv.findViewById(R.id.rvKey1)).getAdapter().getItemCount() == 9);
        clickItem(tv.findViewById(R.id.rvKey1), 1);                                  // 开
        idle(300);
        tv.findViewById(R.id.tvConfirm).performClick();
        rig.await(tv::isFinishing);

        IrOldFragment list = new IrOldFragment();
        IrRig.host(list);
        rig.await(() -> list.getDevices().size() == 1);
        assertEquals("海信 2", list.getDevices().get(0).rcName);
        assertEquals(rig.hub.equipmentId, list.getDevices().get(0).equipmentId);
        assertTrue("the key pressed while testing left the TV on", list.getDevices().get(0).isCheck);
    }
}
