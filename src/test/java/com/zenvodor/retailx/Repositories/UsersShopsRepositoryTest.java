/*
 * Tests user and shop setup and config loading through UsersViewModel and ShopsViewModel against
 * Firestore. A phone sign-in writes the user document and, for a user with no shop, one shop is
 * created that names them as owner; its id is stored in GlobalData and posted. Config LiveData
 * gets a value only once the config document has every mapping and button group field. `idle()`
 * runs posted main looper work before each check.
 */
package com.zenvodor.retailx.Repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenvodor.retailx.Models.ConfigsModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.ShopsViewModel;
import com.zenvodor.retailx.ViewModels.UsersViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UsersShopsRepositoryTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Runs everything posted to the main looper so far, so LiveData values and completed task
     * callbacks are in place before asserting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstSignInWritesTheUserAndCreatesTheOwnersShop() {
        // The sign-in's number comes from this property; the test then expects it as the user
        // document's phone_number.
        System.setProperty("retailx.phone", "+919876500001");
        FirebaseUser authUser = FirebaseAuth.getInstance().signInWithPhoneNumber().getResult();
        // With the auth user and a null second argument, `setUser` writes the users document keyed
        // by the uid and posts a UserModel with that id.
        MutableLiveData<UserModel> user = new UsersViewModel().setUser(authUser, null);
        idle();
        DocumentSnapshot doc = db.collection("users").document(authUser.getUid()).get().getResult();
        assertEquals("+919876500001", doc.getString("phone_number"));
        assertEquals(authUser.getUid(), user.getValue().getId());

        // With no current shop id, `setShop` creates exactly one shop whose owner.id is the user's
        // uid; that shop's id ends up in both GlobalData and the ShopsViewModel LiveData.
        GlobalData.getInstance().setShop_id(null);
        ShopsViewModel shops = new ShopsViewModel();
        shops.setShop(user.getValue());
        idle();
        List<DocumentSnapshot> owned = db.collection("shops").whereEqualTo("owner.id", authUser.getUid()).get().getResult().getDocuments();
        assertEquals(1, owned.size());
        assertEquals(owned.get(0).getId(), GlobalData.getInstance().getShop_id());
        assertEquals(owned.get(0).getId(), shops.getShop().getValue().getId());
    }

    @Test
    public void configsArePublishedOnlyWithAllMappingsAndButtonGroups() {
        // Both mappings and five group keys are put, but "cat_buttons_group2" appears twice, so
        // the map gets only four groups: "cat_buttons_group2_retailer" and
        // "cat_buttons_group3_retailer" are missing.
        Map<String, Object> configs = new HashMap<>();
        for (String mapping : Arrays.asList("button_name_cat_name_mapping", "button_name_cat_name_mapping_retailer"))
            configs.put(mapping, Map.of("அரிசி", "அரிசி"));
        for (String group : Arrays.asList("cat_buttons_group1", "cat_buttons_group2", "cat_buttons_group3",
                "cat_buttons_group1_retailer", "cat_buttons_group2"))
            configs.put(group, Arrays.asList("அரிசி"));
        DocumentReference doc = db.collection("configs").document("mTZexYlrNA3fzbRK4EC5");
        doc.set(configs);
        MutableLiveData<ConfigsModel> live = new UsersViewModel().getConfigs();
        idle();
        // With two retailer groups missing, no ConfigsModel is posted.
        assertNull(live.getValue());

        // Adding the two missing groups and rewriting the same document completes the set; the
        // LiveData from the earlier `getConfigs` call then receives the full model.
        configs.put("cat_buttons_group2_retailer", Arrays.asList("அரிசி"));
        configs.put("cat_buttons_group3_retailer", Arrays.asList("அரிசி"));
        doc.set(configs);
        idle();
        assertEquals(Arrays.asList("அரிசி"), live.getValue().getCat_buttons_group3_retailer());
        assertEquals("அரிசி", live.getValue().getButton_name_cat_name_mapping().get("அரிசி"));
    }
}
