/*
 * Checks the user screens: adding the first user, editing and deleting the current user, and
 * choosing among several users. Users get ids from 1001 upward and are stored both in the user
 * store, read through `User`, and in preference keys ending in the id. The hallway asks for a new
 * user through a result-bound start, and the result handed back makes it show that user. Delays
 * are passed by idling the main looper, which starts help sounds and hides error text.
 */
package ir.drararia.SmartQuranStudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.Activities.AddUserActivity;
import ir.drararia.SmartQuranStudent.Activities.HallwayActivity;
import ir.drararia.SmartQuranStudent.Activities.UserSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** J2 (first user), J3 (edit or delete the current user), J4 (choose another user). */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    @Before
    public void start() {
        AppDriver.prepare();
    }

    @Test
    public void firstUserIsAskedForCheckedAndShownInTheHallway() {
        ActivityController<HallwayActivity> hallway = Robolectric.buildActivity(HallwayActivity.class).setup();
        // With no user stored, the hallway plays its greeting clips and then asks for a user
        // within about six seconds.
        AppDriver.idle(6000);
        assertTrue(AppDriver.played(R.raw.d1, R.raw.d1_2));
        Intent asked = shadowOf(hallway.get()).peekNextStartedActivityForResult().intent;
        assertEquals(AddUserActivity.class.getName(), asked.getComponent().getClassName());
        Activity add = AppDriver.start(asked);
        EditText name = add.findViewById(R.id.edtUsername);
        TextView error = add.findViewById(R.id.txtErrText);

        // Saving an empty name stores nothing; the field's hint changes to a prompt instead.
        add.findViewById(R.id.imgSave).performClick();
        assertEquals(add.getString(R.string.اسم_خودت_را_وارد_کن), name.getHint().toString());
        assertEquals(0, User.getUserCount());

        // A slash, an Arabic question mark and a vertical bar each make the name invalid.
        for (String bad : new String[]{"a/b", "چرا؟", "x|y"}) {
            name.setText(bad);
            add.findViewById(R.id.imgSave).performClick();
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(add.getString(R.string.نام_غیر_معتبر), error.getText().toString());
        }
        assertEquals(0, User.getUserCount());
        // The error text hides itself after about six seconds.
        AppDriver.idle(6100);
        assertEquals(View.INVISIBLE, error.getVisibility());

        name.setText("مریم");
        // The boy option stores gender 1.
        add.findViewById(R.id.txtBoy).performClick();
        add.findViewById(R.id.imgSave).performClick();
        assertTrue(add.isFinishing());
        // The first user gets id 1001.
        User saved = User.loadUser(1001);
        assertEquals("مریم", saved.name);
        assertEquals(1, saved.gender);
        assertEquals("مریم", G.preferences.getString("UserName1001", ""));
        assertEquals(1001, G.preferences.getInt("currentUser.id", -1));
        // Without a taken photo no image file is written, and the stored photo name stays
        // "userphoto".
        assertFalse(new File(G.userPhotoPathInDataFolder, "user1001.png").exists());
        assertEquals("userphoto", G.preferences.getString("UserPhoto1001", ""));

        // Handing the result back is what makes the hallway show the new name.
        AppDriver.returnResult(hallway.get(), add);
        assertEquals("مریم", ((TextView) hallway.get().findViewById(R.id.txtUsername)).getText().toString());
    }

    @Test
    public void currentUserIsEditedThenDeleted() {
        AppDriver.addUser("سارا");
        HallwayActivity hallway = AppDriver.hallway().get();
        hallway.findViewById(R.id.UserRL).performClick();
        // Clicking the user area opens the same add-user screen, marked as an edit.
        Intent edit = shadowOf(hallway).getNextStartedActivityForResult().intent;
        assertTrue(edit.getBooleanExtra("fromEditUser", false));
        Activity editor = AppDriver.start(edit);
        assertEquals(editor.getString(R.string.مشخصات_من), ((TextView) editor.findViewById(R.id.txtTitle)).getText().toString());
        EditText name = editor.findViewById(R.id.edtUsername);
        assertEquals("سارا", name.getText().toString());
        name.setText("سارا جان");
        editor.findViewById(R.id.imgSave).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("سارا جان", User.loadUser(1001).name);
        // Editing keeps the same id, so the count stays 1 and the photo entry is unchanged.
        assertEquals(1, User.getUserCount());
        assertEquals("userphoto", G.preferences.getString("UserPhoto1001", ""));

        // The same intent is started again to open a fresh editor for the delete step.
        editor = AppDriver.start(edit);
        editor.findViewById(R.id.imgDeleteUser).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains(editor.getString(R.string.تایید_حذف_کاربر)));
        AppDriver.button(confirm, editor.getString(R.string.تایید)).performClick();
        assertEquals(0, User.getUserCount());
        // Deleting removes the user's preference entries as well as the stored user.
        assertFalse(G.preferences.contains("UserName1001"));
        // With no current user left, the editor opens user selection and closes.
        assertEquals(UserSelectionActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void usersAreListedNewestFirstAndPickingOneOpensTheHallway() {
        AppDriver.addUser("اول");
        AppDriver.addUser("دوم");
        // Re-saving user 1001 through the editor must not move it ahead of 1002 in the list.
        Activity editor = Robolectric.buildActivity(AddUserActivity.class,
                new Intent().putExtra("user", User.loadUser(1001)).putExtra("fromEditUser", true)).setup().get();
        editor.findViewById(R.id.imgSave).performClick();
        // Two lesson flags for user 1002 show as its Persian two-star count below.
        G.preferences.edit().putBoolean(G.RAVANKHANI + 1002 + "078001", true).putBoolean(G.RAVANKHANI + 1002 + "001001", true).commit();
        UserSelectionActivity selection = Robolectric.buildActivity(UserSelectionActivity.class).setup().get();
        LinearLayout tiles = selection.findViewById(R.id.lstUsers);
        // The first tile is the add tile, whose content part is hidden; users sit at indexes 2 and
        // 4, newest first.
        assertEquals(6, tiles.getChildCount());
        assertEquals(View.GONE, tiles.getChildAt(0).findViewById(R.id.content).getVisibility());
        assertEquals("دوم", text(tiles.getChildAt(2), R.id.txtUsername));
        assertEquals("۲", text(tiles.getChildAt(2), R.id.txtStarYellow));
        assertEquals("اول", text(tiles.getChildAt(4), R.id.txtUsername));
        assertEquals("۰", text(tiles.getChildAt(4), R.id.txtStarYellow));

        tiles.getChildAt(0).findViewById(R.id.mainLL).performClick();
        Intent adding = shadowOf(selection).getNextStartedActivity();
        // The add tile opens the add-user screen marked as adding, not editing.
        assertTrue(adding.getBooleanExtra("fromAddUser", false));
        Activity add = AppDriver.start(adding);
        ((EditText) add.findViewById(R.id.edtUsername)).setText("سوم");
        add.findViewById(R.id.imgSave).performClick();
        // A user added from selection becomes the current user, with the next id.
        assertEquals(1003, G.currentUser.id);
        assertEquals(3, User.getUserCount());

        // Back on the selection screen asks with a dialog instead of closing.
        selection.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(selection.isFinishing());

        // The list is not rebuilt after adding "سوم", so index 4 still holds "اول".
        tiles.getChildAt(4).performClick();
        assertEquals(1001, G.currentUser.id);
        assertEquals(1001, G.preferences.getInt("currentUser.id", -1));
        Intent next = shadowOf(selection).getNextStartedActivity();
        assertEquals(HallwayActivity.class.getName(), next.getComponent().getClassName());
        // Choosing a user opens the hallway with the flag that makes it greet, and that hallway
        // plays a different second clip than for a first user.
        assertTrue(next.getBooleanExtra("playSalam", false));
        assertTrue(selection.isFinishing());
        HallwayActivity hallway = (HallwayActivity) AppDriver.start(next);
        AppDriver.idle(6000);
        assertTrue(AppDriver.played(R.raw.d1, R.raw.d2));
        assertEquals("اول", ((TextView) hallway.findViewById(R.id.txtUsername)).getText().toString());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCameraPhotoIsCroppedRoundedAndSavedWithTheUser() throws Exception {
        // No user is added in this test, so the last-id counter is loaded here, before the next id
        // is taken.
        G.lastUserIDAdded = G.preferences.getInt("lastUserIDAdded", 1000);
        Activity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        add.findViewById(R.id.imgUserphoto).performClick();
        // The first item of the photo dialog chooses the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is given a content Uri to write the photo to.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        File temp = new File(G.SDCARD_PATH + G.userPhotoPath + "/temp.jpg");
        // The camera result is handled only if the temporary photo exists, so the test writes a
        // one-byte file there.
        Files.write(temp.toPath(), new byte[]{1});
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        Bitmap square = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        // The crop result returns the image as a bitmap under "data".
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square));
        ((EditText) add.findViewById(R.id.edtUsername)).setText("نیما");
        add.findViewById(R.id.imgSave).performClick();
        // Saving deletes the temporary camera file.
        assertFalse(temp.exists());
        // The saved photo is read back through the user's voice row, which loads the current
        // user's picture.
        Bitmap saved = Reciter.Load(G.userVoiceID).bitmapImage;
        assertEquals(300, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(150, 150));
        // The crop keeps its 300-pixel size and red centre, while the corner becomes transparent,
        // showing that the photo was rounded.
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
    }
}
