package ir.drararia.SmartQuranStudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.Activities.PageActivity;
import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J8: the reading class, with the reciter audio served by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReadingClassTest {
    @Rule
    public TemporaryFolder hosts = new TemporaryFolder();
    StandInServer server;

    @Before
    public void start() throws Exception {
        AppDriver.prepare();
        server = AppDriver.startServer(hosts.getRoot());
        AppDriver.addUser("علی");
    }

    @After
    public void stop() {
        AppDriver.stopServer(server);
    }

    @Test
    public void playsTheLessonAyeByAyeFetchingEachFileThenTheTranslation() throws Exception {
        for (int aye = 1; aye <= 7; aye++) {
            AppDriver.serve(hosts.getRoot(), "Reciter101/00100" + aye + ".mp3");
            AppDriver.serve(hosts.getRoot(), "Tarjome/00100" + aye + ".mp3");
        }
        PageActivity page = AppDriver.enterClass(AppDriver.hallway(), R.id.imgRookhaniBtn);
        LinearLayout content = page.findViewById(R.id.contentLayout);
        assertTrue(AppDriver.texts(content).contains("(۷)"));
        TextView translation = page.findViewById(R.id.txtTarjome);
        List<String> shown = new ArrayList<>();
        page.findViewById(R.id.imgPlay).performClick();
        AppDriver.waitUntil(() -> {
            String text = translation.getText().toString();
            if (!text.isEmpty() && !shown.contains(text))
                shown.add(text);
            return shown.size() == 7;
        });
        assertTrue(shown.get(0).startsWith("In the name of Allah"));
        assertTrue(shown.get(4).startsWith("It is You we worship"));
        assertTrue(shown.get(6).startsWith("The path of those"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.translateScrolView).getVisibility());
        File reciterFolder = new File(G.SDCARD_PATH + G.CHILDREN_SMARTQURAN_PATH + "Reciter101");
        File translationFolder = new File(G.SDCARD_PATH + G.CHILDREN_SMARTQURAN_PATH + "Tarjome");
        AppDriver.waitUntil(() -> new File(translationFolder, "001007.mp3").exists());
        assertEquals(7, reciterFolder.list().length);
    }
}
