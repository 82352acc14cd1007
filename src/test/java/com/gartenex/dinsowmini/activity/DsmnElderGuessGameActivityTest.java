/*
 * Drives the elder's guess-game screens end to end under Robolectric: the list screen loads
 * questions and their images from StandInServer, and the detail screen adds or edits a question.
 * Each step is checked in the StandInServer records, the local database, the game image folder and
 * the list's row count. setUp signs in and registers the elder before every test, and tearDown
 * closes the database after it. The second test checks that saving is refused for a blank question
 * or for a question with no correct choice.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.PushCmds;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The guessing game: questions listed with images, one added with a cropped image, edited, deleted; refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class DsmnElderGuessGameActivityTest {
    /**
     * Robolectric's application context, shared by the fixtures, the intents and the resource
     * lookups.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so that both tests start signed in as U20 with elder E20 present; the
     * push in the first test passes the same three ids.
     */
    @Before
    public void setUp() throws Exception {
        CareFixture.online(ctx);
        ElderHomeFixture.signIn(ctx, "U20");
        ElderHomeFixture.addElder(ctx, "E20", "R20", "U20");
    }

    /**
     * Closes the database so the next test's sign-in starts on a fresh one.
     */
    @After
    public void tearDown() throws Exception {
        ElderHomeFixture.closeDatabase(ctx);
    }

    /**
     * Writes the choices in order into the first, second and third choice fields, and leaves any
     * field beyond the given choices untouched; a fourth choice would index past the three-id
     * array and throw.
     */
    private static void fill(DsmnElderGuessGameDetailActivity screen, String question, String... choices) {
        ((EditText) screen.findViewById(R.id.elder_guess_game_detail_question_text)).setText(question);
        int[] ids = {R.id.elder_guess_game_detail_choice1_text, R.id.elder_guess_game_detail_choice2_text, R.id.elder_guess_game_detail_choice3_text};
        for (int i = 0; i < choices.length; i++) ((EditText) screen.findViewById(ids[i])).setText(choices[i]);
    }

    @Test
    public void listedWithImagesAddedWithCroppedImageEditedDeleted() throws Exception {
        // Seeds question Q1 with correct_choice_index 1, which by the zero-based indexes asserted
        // later means its second choice.
        StandInServer.seed("elders/E20/guessgame/Q1", ElderHomeFixture.json("{'question_id':'Q1','question_text':'Who is this?',"
                + "'question_image':'q1.jpg','correct_choice_index':1,'choice1_text':'Anong','choice2_text':'Nid','choice3_text':'Ploy'}"));
        // Writes a picture file into the cache and serves its bytes as Q1's image, so the list has
        // something to download.
        File seeded = CareFixture.picture(ctx.getCacheDir(), "q1.jpg", 0xffaa8800);
        StandInServer.seedFile("elders/E20/guessgame/Q1", Files.readAllBytes(seeded.toPath()), "image/jpeg");
        // The local folder where the list screen stores downloaded question images.
        String gameDir = DsmnUtility.getLocalElderGuessGameDirPath(ctx, "E20");
        DsmnElderGuessGameActivity list = Robolectric.buildActivity(DsmnElderGuessGameActivity.class,
                new Intent(ctx, DsmnElderGuessGameActivity.class).putExtra("elder_user_id", "E20")).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.elder_guess_game_listview);
        // Waits for both the single row and a non-empty local copy, named q1_jpg, of Q1's image,
        // because these arrive separately.
        assertTrue(ElderHomeFixture.waitFor(() -> rows.getAdapter().getItemCount() == 1 && new File(gameDir, "q1_jpg").length() > 0));

        // Add: a cropped image, the question, three choices and the third one correct.
        list.findViewById(R.id.toolbar_add_image).performClick();
        // The add icon is expected to have started the detail screen, which is then built from
        // that started intent.
        DsmnElderGuessGameDetailActivity adding = CareFixture.startedScreen(list, DsmnElderGuessGameDetailActivity.class);
        CareFixture.pickAndCropPhoto(adding, adding.findViewById(R.id.elder_guess_game_detail_question_image_placeholder),
                CareFixture.picture(ctx.getCacheDir(), "grandson.jpg", 0xff3355cc));
        fill(adding, "Who visits on Sundays?", "Somchai", "Krit", "Malee");
        adding.findViewById(R.id.elder_guess_game_detail_choice3_correct_image).performClick();
        adding.findViewById(R.id.toolbar_save_image).performClick();
        CareFixture.finished(adding);
        // Index 1 relies on the server listing Q1 first and the new question after it.
        JsonObject added = StandInServer.list("elders/E20/guessgame").get(1);
        String newId = added.get("question_id").getAsString();
        assertEquals("Who visits on Sundays?", added.get("question_text").getAsString());
        assertEquals("Malee", added.get("choice3_text").getAsString());
        // Choice indexes are zero-based, so tapping the third choice's correct mark stores 2.
        assertEquals(2, added.get("correct_choice_index").getAsInt());
        DsmnElderGuessGameQuestion stored = DsmnDbDataAccess.getGuessGameQuestion(ctx, "E20", newId);
        // The local record keeps the same image name as the server, and that name also locates the
        // cropped image file in the game folder.
        assertEquals(added.get("question_image").getAsString(), stored.getQuestionImage());
        assertEquals("Krit", stored.getChoiceList().get(1));
        assertTrue(new File(gameDir, DsmnUtility.getFileNameNoExt(stored.getQuestionImage())).exists());
        // The list picks up the new question on its own and grows from one row to two.
        assertTrue(ElderHomeFixture.waitFor(() -> rows.getAdapter().getItemCount() == 2));

        // Edit: a tap on the new row; the stored choices come back, the first becomes the correct one.
        CareFixture.tap(rows, CareFixture.row(rows, 1));
        // Row 1 is the question just added; the row tap is expected to have opened the detail
        // screen with its id.
        DsmnElderGuessGameDetailActivity editing = CareFixture.startedScreen(list, DsmnElderGuessGameDetailActivity.class);
        // The stored values load asynchronously, so the test waits until the first choice shows
        // before it edits.
        assertTrue(ElderHomeFixture.waitFor(() -> "Somchai".equals(
                ((EditText) editing.findViewById(R.id.elder_guess_game_detail_choice1_text)).getText().toString())));
        ((EditText) editing.findViewById(R.id.elder_guess_game_detail_question_text)).setText("Who visits on Saturdays?");
        // Marks the first choice as correct, which the server then records as index 0.
        editing.findViewById(R.id.elder_guess_game_detail_choice1_correct_image).performClick();
        editing.findViewById(R.id.toolbar_save_image).performClick();
        CareFixture.finished(editing);
        // The edit updates the record under the same id rather than creating a new one.
        JsonObject edited = StandInServer.get("elders/E20/guessgame/" + newId);
        assertEquals("Who visits on Saturdays?", edited.get("question_text").getAsString());
        assertEquals(0, edited.get("correct_choice_index").getAsInt());
        assertEquals("Who visits on Saturdays?", DsmnDbDataAccess.getGuessGameQuestion(ctx, "E20", newId).getQuestionText());

        // Delete: a long press on the first row, then the dialog's delete.
        CareFixture.longPress(rows, CareFixture.row(rows, 0));
        // Row 0 is Q1, so confirming the dialog deletes Q1 from the server, leaving only the new
        // question in the list.
        CareFixture.clickInDialog(R.id.popup_ok_cancel_positive_button);
        assertTrue(ElderHomeFixture.waitFor(() -> StandInServer.get("elders/E20/guessgame/Q1") == null
                && rows.getAdapter().getItemCount() == 1));

        // Another carer deletes the last question: the push, sent off the main thread, changes the list on it.
        ElderHomeFixture.pushOffMainThread(PushCmds.ELDER_GUESS_GAME_QUESTION_DELETED, "{'elder_user_id':'E20','question_id':'" + newId + "'}", "R20", "E20", "U20");
        // Right after the push the count is still 1, which shows the change has not been applied
        // on the calling thread.
        assertEquals(1, rows.getAdapter().getItemCount());
        // Once the main thread has run the posted change, the last row is gone.
        assertTrue(ElderHomeFixture.waitFor(() -> rows.getAdapter().getItemCount() == 0));
    }

    @Test
    public void aQuestionWithoutTextOrWithoutACorrectChoiceIsRefused() throws Exception {
        // Counts the questions first so the final check compares against this count rather than
        // assuming zero.
        int stored = StandInServer.list("elders/E20/guessgame").size(); // the stand-in lives as long as the JVM
        // An empty question_id opens the detail screen for a new question.
        DsmnElderGuessGameDetailActivity adding = Robolectric.buildActivity(DsmnElderGuessGameDetailActivity.class,
                new Intent(ctx, DsmnElderGuessGameDetailActivity.class).putExtra("elder_user_id", "E20").putExtra("question_id", ""))
                .setup().visible().get();
        CareFixture.pickAndCropPhoto(adding, adding.findViewById(R.id.elder_guess_game_detail_question_image),
                CareFixture.picture(ctx.getCacheDir(), "someone.jpg", 0xff3355cc));
        // The question text is only spaces, so it counts as missing and the save shows the
        // question hint as its message.
        fill(adding, "  ", "Somchai", "Krit", "Malee");
        adding.findViewById(R.id.elder_guess_game_detail_choice2_correct_image).performClick();
        adding.findViewById(R.id.toolbar_save_image).performClick();
        assertEquals(ctx.getString(R.string.caption_guess_game_question_hint), CareFixture.shownMessage());

        // Builds a second detail screen from the same intent, again for a new question, to test
        // the other refusal on its own.
        DsmnElderGuessGameDetailActivity noCorrect = Robolectric.buildActivity(DsmnElderGuessGameDetailActivity.class,
                adding.getIntent()).setup().visible().get();
        CareFixture.pickAndCropPhoto(noCorrect, noCorrect.findViewById(R.id.elder_guess_game_detail_question_image),
                CareFixture.picture(ctx.getCacheDir(), "someone.jpg", 0xff3355cc));
        fill(noCorrect, "Who is this?", "Somchai", "Krit", "Malee");
        // No correct mark was tapped, so the save is refused with the no-correct-choice message.
        noCorrect.findViewById(R.id.toolbar_save_image).performClick();
        assertEquals(ctx.getString(R.string.error_guess_game_no_correct_choice_specify), CareFixture.shownMessage());
        // Neither refused save reached the server.
        assertEquals(stored, StandInServer.list("elders/E20/guessgame").size());
    }
}
