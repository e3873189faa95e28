/*
 * Drives the proof-of-delivery screens (signature, stop photo album, surveys and delay reasons)
 * under Robolectric against the route server rule, and checks the survey filter rules directly on
 * SurveyMatcher. Every test first logs the driver in and downloads the route, because each screen
 * looks up stops, surveys or reasons in that download. Each screen is built from the intent its
 * caller would send, and is driven by clicks. The test then reads toasts, result codes and
 * dialogs, and passes a finished screen's result back to its caller with handBack. Queued records
 * reach the server only when QueueService.sendQueue runs, so every server-side assertion comes
 * after that call.
 */
package com.aldaria.android.activity;

import static com.aldaria.android.RouteServerRule.*;
import static com.aldaria.android.constant.BundleHelper.*;
import static com.aldaria.android.domain.UIAction.SURVEY_ANSWER;
import static com.aldaria.android.domain.UIAction.SURVEY_NEXT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.aldaria.android.R;
import com.aldaria.android.RouteServerRule;
import com.aldaria.android.activity.list.ListDelayReasonActivity;
import com.aldaria.android.activity.list.SurveyListActivity;
import com.aldaria.android.domain.UIAction;
import com.aldaria.driver.core.domain.*;
import com.aldaria.driver.core.service.*;
import com.aldaria.driver.core.survey.matcher.SurveyMatcher;
import com.google.gson.JsonObject;
import com.solberen.webclient.serializer.SerializerUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import routeserver.RouteServer;

/**
 * Signature, photos, surveys and delay reasons, and the survey matching rules, for
 * alice logged in with route R100 downloaded. Screens are opened with the intents their callers send.
 */
@RunWith(RobolectricTestRunner.class)
public class ProofJobsTest {

    /**
     * JUnit makes a fresh test instance for each test method, so each test gets its own rule and
     * server state.
     */
    @Rule
    public RouteServerRule routeServer = new RouteServerRule();

    @Test
    public void signatureIsCapturedAndUploadedOnDepart() throws Exception {
        // Must run before the screen is built, because the signature screen is opened for a stop
        // key that exists only in the downloaded route.
        loginAndDownloadRoute();
        StopSignatureActivity activity = buildActivity(StopSignatureActivity.class,
                intent(StopSignatureActivity.class).putExtra(STOP_KEY.getValue(), "R100-1")).setup().get();
        // The same OK button is clicked three times; each click gets past one more check, and the
        // toast shows which check failed.
        View ok = activity.findViewById(R.id.buttonOk);
        ok.performClick();
        // With nothing drawn, the first check to fail is the blank-pad one, so no consignee or
        // file is looked at yet.
        assertEquals("stop.signature.blank", getTextOfLatestToast());
        View pad = activity.findViewById(R.id.signature);
        // Each row is an action with x and y for MotionEvent.obtain(downTime, eventTime, action,
        // x, y, metaState); together they draw one stroke from (10,10) through (60,40) to (90,50).
        for (int[] s : new int[][]{{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_MOVE, 60, 40}, {MotionEvent.ACTION_UP, 90, 50}}) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, s[0], s[1], s[2], 0));
        }
        ok.performClick();
        // The pad is no longer blank, so the next refusal is the missing consignee name.
        assertEquals("stop.signature.no.consignee", getTextOfLatestToast());
        activity.findViewById(R.id.select_consignee).performClick();
        // Runs pending main-thread work so that the consignee dialog opened by the click exists
        // before getLatestDialog reads it.
        idle();
        Dialog consignee = ShadowDialog.getLatestDialog();
        ((EditText) consignee.findViewById(R.id.consigneeName)).setText("Bob Receiver");
        // This button takes the typed name; without it the third OK click would fail again on the
        // consignee check.
        consignee.findViewById(R.id.button_dialog_location_consignee).performClick();
        ok.performClick();
        // With a stroke and a name, OK finishes with RESULT_OK, and the result intent carries the
        // saved image path and the consignee name.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String path = result.getStringExtra(PATH.getValue());
        // A non-empty file shows that the drawn stroke was written to disk, not just kept on
        // screen.
        assertTrue(new File(path).length() > 0);

        // What StopDetailActivity does with result 1018, then on depart
        Stop stop = get(StopService.class).getStop("R100-1");
        // Builds the signature record from the result intent's values, linking it to the stop, the
        // consignee name and the image path.
        StopSignature signature = new StopSignature();
        signature.setStop(stop);
        signature.setName(result.getStringExtra(CONSIGNEE_NAME.getValue()));
        signature.setSignaturePath(path);
        get(StopSignatureService.class).createUniqueSignatureByStop(signature);
        get(StopService.class).departStop(stop.getKey());
        get(QueueService.class).sendQueue();
        // The first upload is the signature image; startsWith still passes if the content type
        // carries parameters after the media type.
        RouteServer.Upload upload = routeServer.server.uploads().get(0);
        assertTrue(upload.contentType.startsWith("image/jpeg"));
        // The stored StopSignature is found by the upload's id, which ties the image to the record
        // with the consignee name and stop key.
        JsonObject stored = routeServer.server.entity("StopSignature", upload.id);
        assertEquals("Bob Receiver", stored.get("name").getAsString());
        assertEquals("R100-1", stored.getAsJsonObject("stop").get("key").getAsString());
    }

    /** The camera device: hands a JPEG to the picture callback. */
    @Implements(Camera.class)
    public static class CameraTakingPictures extends ShadowCamera {
        /**
         * Robolectric fills in the real Camera being shadowed, so the callback receives the same
         * object the screen opened.
         */
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            try {
                // Encodes a blank 64 by 48 RGB image as JPEG into memory, so the upload later has
                // real JPEG bytes.
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
            } catch (IOException e) {
                // Writing to a memory stream should not fail; if it does, the error surfaces as a
                // test failure rather than a missing picture.
                throw new AssertionError(e);
            }
            jpeg.onPictureTaken(picture.toByteArray(), camera);
        }
    }

    @Test
    @Config(shadows = CameraTakingPictures.class)
    public void stopAlbumPhotoIsTakenCommentedAndUploaded() throws Exception {
        loginAndDownloadRoute();
        // Reports a camera on the device; this must be set before the album is built, which
        // happens on the next line.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // KEY set to the STOP value and STOP_KEY set to R100-2 open the album for that stop's
        // photos.
        ActivityController<AlbumActivity> controller = buildActivity(AlbumActivity.class,
                intent(AlbumActivity.class).putExtra(KEY.getValue(), STOP.getValue())
                        .putExtra(STOP_KEY.getValue(), "R100-2")).setup();
        AlbumActivity album = controller.get();
        // The album starts the photo screen as soon as it opens, so that intent is captured before
        // any click.
        Intent take = shadowOf(album).getNextStartedActivity();
        album.findViewById(R.id.album_btn_save).performClick();
        // Saving is refused while the album holds no photo.
        assertEquals("pod.cant.save.empty.album", getTextOfLatestToast());

        // The photo screen is built from the album's own intent, so its result can be handed back
        // to the album with that same request.
        PhotoActivity camera = buildActivity(PhotoActivity.class, take).setup().get();
        camera.findViewById(R.id.btnTakePicture).performClick();
        // Taking the picture goes through the shadow above, and the screen finishes itself once
        // the JPEG arrives.
        assertTrue(camera.isFinishing());
        handBack(album, take, camera);
        // The preview intent is read only after the album is paused and resumed, after the photo
        // result has been handed back.
        controller.pause().resume();
        Intent preview = shadowOf(album).getNextStartedActivity();
        PhotoPreviewActivity photo = buildActivity(PhotoPreviewActivity.class, preview).setup().get();
        ((EditText) photo.findViewById(R.id.editext_photo_comment)).setText("Boxes left at the door");
        photo.findViewById(R.id.btn_photo_save).performClick();
        handBack(album, preview, photo);
        album.findViewById(R.id.album_btn_save).performClick();
        // With one commented photo in it, the album can now be saved.
        assertEquals("pod.album.saved", getTextOfLatestToast());

        get(QueueService.class).sendQueue();
        // The first PhotoAlbum on the server must belong to the stop the album was opened for.
        JsonObject stored = routeServer.server.entities("PhotoAlbum").get(0);
        assertEquals("R100-2", stored.getAsJsonObject("stop").get("key").getAsString());
        RouteServer.Upload upload = routeServer.server.uploads().get(0);
        // The photo upload is filed under the path "Photo/" plus the stored album's key.
        assertEquals("Photo/" + stored.get("key").getAsString(), upload.path);
        // Every JPEG stream begins with the byte 0xFF, so this shows the stored bytes are the
        // camera shadow's image.
        assertEquals((byte) 0xFF, upload.bytes[0]);
        // The comment is read from the Photo entity found by the upload's id.
        assertEquals("Boxes left at the door", routeServer.server.entity("Photo", upload.id).get("photoComment").getAsString());
    }

    @Test
    public void arriveSurveysAreMatchedAnsweredSkippedAndSent() throws Exception {
        loginAndDownloadRoute();
        // The last stop's id is passed as the third argument to getSurveys, the same value that
        // later goes in SURVEY_HISTORIC_ID.
        SurveyMatcher matcher = get(SurveyMatcher.class);
        Stop last = get(StopService.class).getStop("R100-3");
        List<SurveyApplyRule> rules = matcher.getSurveys(last, SurveyType.ARRIVE_STOP, last.getId());
        // BaseActivity.validateSurveyApplyRules' intent for more than one rule
        Intent listIntent = intent(SurveyListActivity.class)
                .putExtra(SURVEY_IDS.getValue(), get(SurveyService.class).getSurveyApplyRulesIds(rules))
                .putExtra(SURVEY_HISTORIC_ID.getValue(), last.getId())
                .putExtra(SURVEY_STOP_ID.getValue(), last.getId());
        SurveyListActivity list = buildActivity(SurveyListActivity.class, listIntent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.list);
        // Two surveys apply to this stop on arrival, so the list shows two rows.
        assertEquals(2, rows.getAdapter().getCount());

        SurveyActivity survey = openSurvey(list, rows, 1); // returns check: one mandatory yes/no
        // The only question is mandatory, so moving on without an answer is refused.
        act(survey, SURVEY_NEXT);
        assertEquals("survey.can.not.skip", getTextOfLatestToast());
        // Answering with nothing chosen is refused too.
        act(survey, SURVEY_ANSWER);
        assertEquals("survey.question.need.be.answer", getTextOfLatestToast());
        // Index 1 is the second radio button on the question; answering the only question finishes
        // the survey.
        answer(survey, RadioButton.class, 1, null);
        returnSurvey(list, survey);
        // An answered survey leaves the list, so one row remains, and its index is now 0.
        assertEquals(1, rows.getAdapter().getCount());

        survey = openSurvey(list, rows, 0); // delivery check: every question type
        answer(survey, RadioButton.class, 0, null);         // checkbox: yes
        answer(survey, EditText.class, 0, "Ana");           // its text sub-question
        act(survey, SURVEY_NEXT);                  // int: skipped
        answer(survey, EditText.class, 0, "4,5");           // decimal
        pick(survey, 0);                                    // date
        answer(survey, null, 0, null);
        pick(survey, 0);                                    // date and time
        pick(survey, 1);
        answer(survey, null, 0, null);
        pick(survey, 0);                                    // time
        answer(survey, null, 0, null);
        answer(survey, RadioButton.class, 1, null);         // pick list: back door
        // The first checkbox is ticked by hand; answer then ticks the second and submits both.
        views(question(survey), CheckBox.class).get(0).setChecked(true);
        answer(survey, CheckBox.class, 1, null);            // multi-select: two documents
        answer(survey, EditText.class, 0, "Ana Lima");      // text
        answer(survey, EditText.class, 0, "At the back");   // text area
        // The url question shows an error dialog instead of a question view, so this and the next
        // question are skipped.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // url: no fragment, an error
        act(survey, SURVEY_NEXT);
        act(survey, SURVEY_NEXT);                  // token: the same
        answer(survey, null, 0, null);                      // rating: its default
        answer(survey, CheckBox.class, 1, null);            // sku
        // Clicks the first row of the entity list; the answer call on the next line then submits
        // it.
        shadowOf((ListView) question(survey).findViewById(R.id.fragment_survey_entity_list)).performItemClick(0);
        answer(survey, null, 0, null);                      // entity
        returnSurvey(list, survey);
        // Once the last survey is returned, the list finishes itself with result code 2011.
        assertEquals(2011, shadowOf(list).getResultCode());

        // Both arrival surveys have been answered, so none match the last stop any more, while the
        // first stop still has one.
        assertTrue(matcher.getSurveys(last, SurveyType.ARRIVE_STOP, last.getId()).isEmpty());
        Stop first = get(StopService.class).getStop("R100-1");
        assertEquals(1, matcher.getSurveys(first, SurveyType.ARRIVE_STOP, first.getId()).size());
        get(QueueService.class).sendQueue();
        // sendQueue above pushed one SurveyApplied per answered survey, in the order they were
        // answered.
        List<JsonObject> applied = routeServer.server.entities("SurveyApplied");
        // The first record is the yes/no survey with its single answer; the second holds the 14
        // answers of the longer survey.
        assertEquals(1, applied.get(0).getAsJsonArray("surveyAnswers").size());
        assertEquals(14, applied.get(1).getAsJsonArray("surveyAnswers").size());
    }

    @Test
    public void surveyFiltersMatchTheStopRouteDriverAndEquipment() throws Exception {
        loginAndDownloadRoute();
        Stop stop = get(StopService.class).getStop("R100-1");
        // A Java-escaped JSON string whose content is itself a JSON object, so a UDF filter
        // compares against the whole serialized key and value pair.
        String udf = "\"{\\\"key\\\": \\\"Gate code\\\", \\\"value\\\": \\\"4321\\\"}\"";
        // Each case is the expected outcome and the body of a filter array; all filters in a case
        // must match, so one failing filter makes the whole case false.
        String[][] cases = {
                {"true", "{'attr': 'Stop.key', 'eq': 'R100-1'}, {'attr': 'Stop.instructions', 'ne': 'Ring twice'}"},
                {"false", "{'attr': 'Stop.key', 'eq': 'R100-1'}, {'attr': 'Stop.key', 'notIn': ['R100-1']}"},
                {"true", "{'attr': 'Stop.plannedSequenceNum', 'gte': '1'}, {'attr': 'Stop.latitude', 'gt': '40.5'}"},
                {"false", "{'attr': 'Stop.plannedSequenceNum', 'in': ['2', '3']}"},
                {"false", "{'attr': 'Stop.plannedSequenceNum', 'lt': 'one'}"},
                {"true", "{'attr': 'Stop.bulkArrive', 'eq': 'false'}, {'attr': 'Stop.location.key', 'ne': 'X'}"},
                {"true", "{'attr': 'Stop.udfs', 'eq': " + udf + "}, {'attr': 'Route.udfs.value', 'eq': 'Morning'}"},
                {"false", "{'attr': 'Stop.udfs', 'notIn': [" + udf + "]}"},
                {"true", "{'attr': 'Driver.login', 'eq': 'alice'}, {'attr': 'Equipment.key', 'in': ['TRUCK-01']}"},
                {"false", "{'attr': 'Stop.missing', 'eq': 'x'}"},
                {"false", "{'attr': 'Trailer.key', 'eq': 'x'}"},
        };
        for (String[] c : cases) {
            // Wraps the case in brackets and turns single quotes into double quotes, giving valid
            // JSON to parse into SurveyFilter[].
            SurveyFilter[] filters = SerializerUtil.fromToObject(("[" + c[1] + "]").replace('\'', '"'), SurveyFilter[].class);
            // The case text is the failure message, so a failing assertion names the filter that
            // gave the wrong result.
            assertEquals(c[1], Boolean.valueOf(c[0]), get(SurveyMatcher.class).hasMatch(stop, filters));
        }
    }

    @Test
    public void lateRouteStartAsksTheDelayReasonAndSendsIt() throws Exception {
        JsonObject late = new JsonObject();
        // Sets the planned start two hours ago; it is cut to whole seconds before being written as
        // an ISO-8601 instant.
        late.addProperty("plannedStart", Instant.now().minusSeconds(7200).truncatedTo(ChronoUnit.SECONDS).toString());
        // Changed before login, so the route that is downloaded already carries the late start.
        routeServer.server.update("Route", 1, late);
        loginAndDownloadRoute();
        WelcomeRouteActivity welcome = buildActivity(WelcomeRouteActivity.class).setup().get();
        // Calling the check directly makes the welcome screen start the delay reason list, which
        // is captured on the next line.
        welcome.validateStartRouteDelay();
        Intent reasons = shadowOf(welcome).getNextStartedActivity();
        ListDelayReasonActivity activity = buildActivity(ListDelayReasonActivity.class, reasons).setup().get();
        activity.findViewById(R.id.bt_confirm).performClick();
        // Confirming with no reason selected is refused.
        assertEquals("list.choice", getTextOfLatestToast());
        ListView list = (ListView) activity.findViewById(R.id.lv_delay_reason);
        assertEquals(2, list.getAdapter().getCount());
        // The second row is reason id 2, which the RouteDelay sent to the server must carry.
        shadowOf(list).performItemClick(1);
        ((EditText) activity.findViewById(R.id.et_remarks_delay)).setText("Flat tyre");
        activity.findViewById(R.id.bt_confirm).performClick();
        // The reason list's result goes back to the welcome screen, and only then is the queue
        // sent.
        handBack(welcome, reasons, activity);
        get(QueueService.class).sendQueue();
        JsonObject delay = routeServer.server.entities("RouteDelay").get(0);
        assertEquals("ROUTE_START", delay.get("delayType").getAsString());
        assertEquals(2, delay.getAsJsonObject("delayReason").get("id").getAsInt());
        assertEquals("Flat tyre", delay.get("remarks").getAsString());
        // The route was set 120 minutes late; the bound of 119 leaves a minute of slack in how the
        // delay is counted.
        assertTrue(delay.get("delayMinutes").getAsInt() >= 119);
    }

    /** alice logged in with her truck, route R100 and its surveys downloaded as LoadingActivity does. */
    private void loginAndDownloadRoute() throws Exception {
        // Runs in this order: the driver, then the equipment, then the route download that the
        // tests depend on.
        routeServer.loggedInDriver("alice");
        routeServer.useEquipment("TRUCK-01");
        routeServer.downloadRoute(true);
    }

    private static Intent intent(Class<?> screen) {
        // An explicit intent for the screen built on the application context, as a caller inside
        // the app would send.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static SurveyActivity openSurvey(SurveyListActivity list, ListView rows, int row) {
        // Selects the row; OK then starts the survey screen for that row, and the survey is built
        // from the intent OK started.
        shadowOf(rows).performItemClick(row);
        list.findViewById(R.id.buttonOk).performClick();
        SurveyActivity survey = buildActivity(SurveyActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Runs pending work so the first question fragment is attached before the caller looks for
        // its views.
        idle();
        return survey;
    }

    private static void returnSurvey(SurveyListActivity list, SurveyActivity survey) {
        // A survey must finish itself before its result is handed back; its own intent serves as
        // the request the list sent.
        assertTrue(survey.isFinishing());
        handBack(list, survey.getIntent(), survey);
    }

    private static void act(SurveyActivity survey, UIAction action) {
        // Sends the menu action as if the user picked it, then idles so the next question or toast
        // appears before the next step.
        survey.onMenuOptionSelected(action);
        idle();
    }

    private static View question(SurveyActivity survey) {
        // Returns the view of the fragment now shown in the question frame, which changes after
        // every answer or skip.
        return survey.getSupportFragmentManager().findFragmentById(R.id.survey_questions_frame_layout).getView();
    }

    /** Checks, or types text into, the index-th view of a type on the shown question; then answers. */
    private static void answer(SurveyActivity survey, Class<? extends View> type, int index, String text) {
        // A null type answers without touching any view, for pickers already set or defaults.
        if (type != null) {
            View view = views(question(survey), type).get(index);
            // Without text the view must be a CompoundButton, which covers radio buttons and
            // checkboxes, and it is checked; with text it must be an EditText.
            if (text == null) {
                ((CompoundButton) view).setChecked(true);
            } else {
                ((EditText) view).setText(text);
            }
        }
        act(survey, SURVEY_ANSWER);
    }

    /** Sets a date or a time (now) in the picker that the index-th button opens. */
    private static void pick(SurveyActivity survey, int index) {
        // The index-th button on the question opens a date or time dialog; the idle lets that
        // dialog appear before it is read.
        views(question(survey), Button.class).get(index).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        // Walks the tree depth-first with the root first, then children from left to right, so
        // indexes follow layout order; a group holding two radio buttons yields those two in
        // order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
