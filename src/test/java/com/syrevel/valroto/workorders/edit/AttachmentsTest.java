/*
 * Drives a work order form's attachments field end to end under Robolectric, checking both the
 * form's grid count and what the test server holds for the order. Each test signs in, opens order
 * 1019 or a new order, and taps + to build the gallery screen. It then starts the camera or
 * signature screen itself from the intent each tap started, and hands the finished screen's result
 * back with returnTo, after which the gallery finishes and the picture reaches the form. The
 * JpegCamera shadow and grantCamera give the camera screen a usable camera and a real JPEG, while
 * devicePicture seeds the media store. Some tests capture AsyncTask work by swapping
 * ShadowPausedAsyncTask's executor, run it at a chosen moment, and then put the serial executor
 * back.
 */
package com.syrevel.valroto.workorders.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevel.valroto.AppTestCase;
import com.syrevel.valroto.R;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.network.NetworkRequestManager;
import com.syrevel.valroto.workorders.list.WorkOrderListActivity;
import com.valroto.dudesdk.activities.FFCameraActivity;
import com.valroto.dudesdk.activities.FFGalleryActivity;
import com.valroto.dudesdk.adapters.FFGalleryAdapter;
import com.valroto.dudesdk.adapters.FFMultiValueAdapter;
import com.valroto.dudesdk.models.FFAttachmentModel;
import com.valroto.dudesdk.fragments.FFGalleryFragment;
import com.valroto.dudesdk.signature.FFSignatureActivity;
import com.valroto.dudesdk.utils.NavigationUtils;
import com.valroto.dudesdk.views.FFAttachmentField;
import com.valroto.dudesdk.views.FFTextField;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Attachments of a work order: taken with the camera, picked from the device's gallery or signed,
 * opened and deleted, on the phone form opened from the list.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AttachmentsTest.JpegCamera.class)
public class AttachmentsTest extends AppTestCase {

    /** Robolectric's camera hands an empty picture to the callback: this one takes a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Only the jpeg callback is called: the shutter and raw callbacks are never invoked.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // Passes a 1600 by 1200 JPEG and a null Camera to the callback.
            jpeg.onPictureTaken(jpeg(1600, 1200), null);
        }
    }

    /**
     * Runs before every test: grants the camera permission and registers one camera with id 0 so
     * the camera screen can open. The test of refused permissions denies the permission again
     * afterwards.
     */
    @Before
    public void grantCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @Test
    public void aCameraPhotoOnAnExistingOrderReachesTheServer() throws Exception {
        // Seeding one device picture gives the gallery three tiles: the two fixed tiles plus that
        // picture.
        devicePicture();
        // Order 1019 starts with one attachment, so the form's grid counts 1 before anything is
        // added.
        ModifyWorkOrderActivity form = openWorkOrder(1019);
        waitFor(() -> count(form) == 1);

        ActivityController<FFGalleryActivity> gallery = tapPlus(form);
        RecyclerView grid = gallery.get().findViewById(R.id.ff_gallery_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // Tile 0 is the camera tile; the returned intent is later matched by returnTo when the
        // result is delivered.
        Intent cameraIntent = tapTile(gallery, 0);
        // The camera covers the gallery, which stops, and starts again when the camera closes
        gallery.pause().stop();
        FFCameraActivity camera = start(FFCameraActivity.class, cameraIntent);
        View usePhoto = camera.findViewById(R.id.ff_use_photo_icon);
        // Back while the photo waits for confirmation takes it again
        camera.findViewById(R.id.ff_camera_preview).performClick();
        waitFor(() -> usePhoto.getVisibility() == View.VISIBLE);
        // Back while the photo waits for confirmation must neither close the camera nor keep the
        // use icon showing, so a second tap on the preview is needed.
        camera.onBackPressed();
        assertFalse(camera.isFinishing());
        assertFalse(usePhoto.getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.ff_camera_preview).performClick();
        waitFor(() -> usePhoto.getVisibility() == View.VISIBLE);
        usePhoto.performClick();
        // The gallery resumes before the camera's result is handed to it, and the tile count stays
        // 3, so returning from the camera adds no tile for the new photo.
        gallery.restart().start().resume();
        assertEquals(3, grid.getAdapter().getItemCount());
        returnTo(gallery, cameraIntent, camera);

        // Two in the form and two on the server show the photo was uploaded to the existing order,
        // not only shown.
        waitFor(() -> count(form) == 2);
        assertEquals(2, server.attachments(1019).size());
    }

    @Test
    public void aSignatureOnAnExistingOrderReachesTheServer() {
        ModifyWorkOrderActivity form = openWorkOrder(1019);
        waitFor(() -> count(form) == 1);

        ActivityController<FFGalleryActivity> gallery = tapPlus(form);
        // Tile 1 is the signature tile.
        Intent signatureIntent = tapTile(gallery, 1);
        FFSignatureActivity signature = start(FFSignatureActivity.class, signatureIntent);
        View buttons = signature.findViewById(R.id.ff_signature_buttons);
        sign(signature);
        // Clearing the pad hides the submit and clear buttons by making them INVISIBLE, so a
        // second stroke is drawn before submitting.
        signature.findViewById(R.id.ff_clear_signature).performClick();
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        sign(signature);
        signature.findViewById(R.id.ff_submit_signature).performClick();
        waitFor(signature::isFinishing);
        returnTo(gallery, signatureIntent, signature);

        waitFor(() -> count(form) == 2);
        assertEquals(2, server.attachments(1019).size());
    }

    @Test
    public void aSignatureSavedWhileTheScreenTurnsReachesTheServer() {
        ModifyWorkOrderActivity form = openWorkOrder(1019);
        waitFor(() -> count(form) == 1);

        ActivityController<FFGalleryActivity> gallery = tapPlus(form);
        Intent signatureIntent = tapTile(gallery, 1);
        // Built through a controller, unlike start, so the screen can be recreated in the middle
        // of the save.
        ActivityController<FFSignatureActivity> signature = Robolectric.buildActivity(FFSignatureActivity.class, signatureIntent).setup();
        sign(signature.get());
        // The save is written, and the screen turns before its result is handled
        List<Runnable> saves = new ArrayList<>();
        // Captured tasks are queued in the list instead of run, so the test decides when the
        // save's background work happens.
        ShadowPausedAsyncTask.overrideExecutor(saves::add);
        signature.get().findViewById(R.id.ff_submit_signature).performClick();
        // Runs the first captured task on the test thread; its result is then handled on the main
        // looper, which only runs after recreate has replaced the screen.
        saves.remove(0).run();
        signature.recreate();
        waitFor(() -> signature.get().isFinishing());
        // Puts the serial executor back so AsyncTasks started after this point run again instead
        // of piling up in the list.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        returnTo(gallery, signatureIntent, signature.get());

        waitFor(() -> count(form) == 2);
        assertEquals(2, server.attachments(1019).size());
    }

    @Test
    public void aPictureFromTheDevicesGalleryReachesTheServer() throws Exception {
        File picture = devicePicture();
        ModifyWorkOrderActivity form = openWorkOrder(1019);
        waitFor(() -> count(form) == 1);
        List<Intent> sent = new ArrayList<>();
        // Counts the picture broadcasts the gallery sends locally, the same broadcast that receive
        // fakes.
        LocalBroadcastManager.getInstance(form).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.valroto.dudesdk.fragments.PICTURE_BROADCAST"));

        ActivityController<FFGalleryActivity> gallery = tapPlus(form);
        // The screen turns before the user picks: the gallery hands back nothing yet
        gallery.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.isEmpty());
        RecyclerView grid = gallery.get().findViewById(R.id.ff_gallery_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        layOut(grid);
        // Child 2 is the device picture, after the camera and signature tiles.
        grid.getChildAt(2).performClick();
        waitFor(() -> gallery.get().isFinishing());
        gallery.pause().stop().destroy();

        waitFor(() -> count(form) == 2);
        assertEquals(2, server.attachments(1019).size());
        // The picked picture stays on the device, unlike cache files deleted from a new order's
        // grid.
        assertTrue(picture.exists());
        // Exactly one broadcast reached the form even though the gallery was recreated once.
        assertEquals(1, sent.size());
    }

    @Test
    public void closingTheGalleryWhileThePickedPictureIsResizedKeepsTheForm() throws Exception {
        devicePicture();
        ModifyWorkOrderActivity form = openWorkOrder(1019);
        waitFor(() -> count(form) == 1);

        ActivityController<FFGalleryActivity> gallery = tapPlus(form);
        RecyclerView grid = gallery.get().findViewById(R.id.ff_gallery_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        layOut(grid);
        List<Runnable> resizes = new ArrayList<>();
        // Catches the resize of the picked picture so Back can be pressed after the resize but
        // before its result is handed over.
        ShadowPausedAsyncTask.overrideExecutor(resizes::add);
        grid.getChildAt(2).performClick();
        resizes.remove(0).run();
        // Back before the resized picture is handed over
        gallery.get().onBackPressed();
        gallery.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // The form stays open and still shows only its original attachment.
        assertFalse(form.isFinishing());
        assertEquals(1, count(form));
    }

    @Test
    public void aGalleryAddedToAContainerShowsTheDevicesPictures() throws Exception {
        devicePicture();
        // A plain activity hosts the gallery fragment, so the grid is shown without the gallery
        // screen.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NavigationUtils.addFragment(host.getSupportFragmentManager(), new FFGalleryFragment(), android.R.id.content, null, false);
        // Idling the main looper runs the pending fragment transaction so the grid view exists.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = host.findViewById(R.id.ff_gallery_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void anAttachmentOrAGalleryPictureAddedOneByOneIsReportedAtItsOwnTile() throws Exception {
        ModifyWorkOrderActivity form = openWorkOrder(1019);
        waitFor(() -> count(form) == 1);
        List<Integer> inserted = new ArrayList<>();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        };
        // The observer records only the start position of each insertion, across both adapters it
        // is registered with.
        FFMultiValueAdapter attachmentsAdapter = attachments(form).getGridRecyclerViewAdapter();
        attachmentsAdapter.registerAdapterDataObserver(observer);
        attachmentsAdapter.add(new FFAttachmentModel(1, 0, "", Uri.fromFile(file("added.jpg", 100)).toString(), "", "image/jpeg", 100, ""));
        // The order already shows one attachment, so the added one is reported at position 1.
        assertEquals(List.of(1), inserted);

        // Without the right to read the device's pictures the gallery holds the two tiles only
        ActivityController<FFGalleryActivity> gallery = tapPlus(form);
        FFGalleryAdapter galleryAdapter = (FFGalleryAdapter) ((RecyclerView) gallery.get().findViewById(R.id.ff_gallery_list)).getAdapter();
        // No permission to read the device's pictures has been granted in this test, so only the
        // two fixed tiles are shown.
        assertEquals(2, galleryAdapter.getItemCount());
        galleryAdapter.registerAdapterDataObserver(observer);
        galleryAdapter.add(Uri.fromFile(file("picked.jpg", 100)));
        // The picture lands after the two fixed tiles at position 2, appended to the earlier 1 in
        // the shared list.
        assertEquals(List.of(1, 2), inserted);
    }

    @Test
    public void refusedPermissionsLeaveTheTwoTilesAndCloseTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ModifyWorkOrderActivity form = openWorkOrder(1019);
        ActivityController<FFGalleryActivity> gallery = tapPlus(form);
        // Refuses the permission the gallery asked for when it opened; the grid then keeps its two
        // fixed tiles.
        refuse(gallery.get());
        RecyclerView grid = gallery.get().findViewById(R.id.ff_gallery_list);
        assertEquals(2, grid.getAdapter().getItemCount());

        FFCameraActivity camera = start(FFCameraActivity.class, tapTile(gallery, 0));
        // The camera screen asks again and is refused, which brings up the dialog checked below.
        refuse(camera);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Camera Required", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The positive button closes the camera with RESULT_CANCELED, so the gallery receives no
        // photo.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    @Test
    public void aNewOrdersPhotoIsUploadedAfterCreate() {
        // A new order has no server id yet, so its photo only shows in the grid until the order is
        // created.
        ModifyWorkOrderActivity form = openNew();
        takePhoto(form);
        waitFor(() -> count(form) == 1);

        long id = create(form);
        // The photo was uploaded against the id of the created order.
        assertEquals(1, server.attachments(id).size());
    }

    @Test
    public void aNewOrderKeeps3000KbAndCreateRefusesAPngWithItsMessage() throws Exception {
        ModifyWorkOrderActivity form = openNew();
        // 2,000,000 bytes fit under the limit and are kept.
        receive(form, file("big.jpg", 2_000_000));
        waitFor(() -> count(form) == 1);
        File tooMuch = file("more.jpg", 1_500_000);
        // 1,500,000 more bytes would make 3,500,000 in all, which is over the 3000 KB the test
        // name states, so a dialog refuses the file.
        receive(form, tooMuch);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Attachment Too Large", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The negative button drops the refused picture, and its file is deleted.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !tooMuch.exists());
        // The PNG is still shown in the grid, so the count reaches 2; only the upload at create
        // refuses it.
        receive(form, file("sketch.png", 1000));
        waitFor(() -> count(form) == 2);

        long id = create(form);
        // Create shows the refusal toast for the PNG but still creates the order, with the JPEG
        // alone uploaded.
        assertEquals("Only jpg/jpeg images may be uploaded.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.attachments(id).size());
        assertEquals("big.jpg", server.attachments(id).get(0).get("filename").getAsString());
    }

    @Test
    public void aDeleteOnANewOrderRemovesTheTappedPictureOnly() throws Exception {
        ModifyWorkOrderActivity form = openNew();
        File first = file("first.jpg", 100);
        receive(form, first);
        receive(form, file("second.jpg", 100));
        // Deletes first.jpg at position 0, so second.jpg moves to 0.
        tapOverlay(form, 0);
        File third = file("third.jpg", 100);
        receive(form, third);
        // third.jpg was appended after second.jpg, so position 1 is third; second is the only one
        // left.
        tapOverlay(form, 1);
        waitFor(() -> count(form) == 1);
        // Deleting from a new order's grid also deletes the received file.
        assertFalse(first.exists() || third.exists());

        long id = create(form);
        assertEquals("second.jpg", server.attachments(id).get(0).get("filename").getAsString());
    }

    @Test
    public void tappingAnAttachmentDownloadsItWithTheTokenAndOpensIt() throws Exception {
        ModifyWorkOrderActivity form = openWorkOrder(1019);
        waitFor(() -> count(form) == 1);

        ImageView thumbnail = attachments(form).getGridRecyclerView().getChildAt(0).findViewById(R.id.ff_thumbnail);
        // Picasso fetches the thumbnail with the token once a frame has sized the view
        waitFor(() -> {
            // Each pass lets about one 16 ms frame elapse so the view is sized and the image load
            // can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return thumbnail.getDrawable() != null;
        });
        // Tapping the tile queues a download with the system's download manager instead of opening
        // the file directly.
        attachments(form).getGridRecyclerView().getChildAt(0).performClick();
        // The system's download manager fetches the file with the headers it was given
        DownloadManager downloads = (DownloadManager) form.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first row of the unfiltered query gives the id of the queued download.
        Cursor queued = downloads.query(new DownloadManager.Query());
        queued.moveToFirst();
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The test performs the download itself against the request's URI with the request's own
        // headers, so the server checks the same token the app supplied.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
        for (Pair<String, String> header : shadowOf(request).getRequestHeaders()) {
            connection.setRequestProperty(header.first, header.second);
        }
        byte[] bytes;
        try (InputStream in = connection.getInputStream()) {
            bytes = in.readAllBytes();
        }
        // Writes the fetched bytes where the request asked, then marks it successful and
        // broadcasts completion the way the download manager would.
        Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), bytes);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        form.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        // The started intent carries the viewing intent as its EXTRA_INTENT extra.
        Intent view = nextStartedActivity(form).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        // The file is opened through a content URI on the app's own authority, pointing at its
        // copy under the cache folder.
        assertEquals("content://com.syrevel.valroto.ff_attachments/ff_attachments/ceiling_stain.jpg", view.getData().toString());
        // The copy in the cache holds exactly the bytes the server returned.
        assertArrayEquals(bytes, Files.readAllBytes(new File(form.getCacheDir(), "ff_attachments/ceiling_stain.jpg").toPath()));
    }

    @Test
    public void openingAnOrdersAttachmentsAgainStartsNoFurtherImageLoader() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        ModifyWorkOrderActivity form = openWorkOrder(list, 1019);
        waitFor(() -> count(form) == 1);
        // Counted after the first opening, so any loader started then is already included.
        long loaders = imageLoaderThreads();
        form.onBackPressed();
        waitFor(form::isFinishing);

        ModifyWorkOrderActivity again = openWorkOrder(list, 1019);
        waitFor(() -> count(again) == 1);
        // Opening the same order again must leave the number of Picasso dispatcher threads
        // unchanged.
        assertEquals(loaders, imageLoaderThreads());
    }

    /** The threads Picasso starts to hand out its image loads, one for each instance. */
    private static long imageLoaderThreads() {
        // Counts every live thread in the JVM with that exact name, not only the app's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void eightAttachmentsHidePlusAndADeleteBringsItBack() throws Exception {
        WorkOrderListActivity list = signIn("tech", "tech123");
        // Seven uploads through the network manager plus the order's existing attachment make
        // eight.
        for (int i = 0; i < 7; i++) {
            NetworkRequestManager.getInstance().addAttachment(this, 1019, Uri.fromFile(file("extra" + i + ".jpg", 100)),
                    response -> { }, error -> { });
        }
        waitFor(() -> server.attachments(1019).size() == 8);
        ModifyWorkOrderActivity form = openWorkOrder(list, 1019);
        waitFor(() -> count(form) == 8);
        // The field's content view is the + that tapPlus taps; at eight attachments it is GONE.
        View plus = attachments(form).findViewById(R.id.content_view);
        assertEquals(View.GONE, plus.getVisibility());

        // The server's first attachment is taken to be the one shown at position 0 of the grid.
        long deleted = server.attachments(1019).get(0).get("id").getAsLong();
        tapOverlay(form, 0);
        waitFor(() -> count(form) == 7);
        assertEquals(7, server.attachments(1019).size());
        // The delete removed that attachment on the server, not just from the grid.
        assertTrue(server.attachments(1019).stream().noneMatch(a -> a.get("id").getAsLong() == deleted));
        // Dropping to seven brings + back.
        assertEquals(View.VISIBLE, attachments(form).findViewById(R.id.content_view).getVisibility());
    }

    private ModifyWorkOrderActivity openWorkOrder(long id) {
        return openWorkOrder(signIn("tech", "tech123"), id);
    }

    /**
     * Opens a blank form from the list's New Work Order menu item.
     */
    private static ModifyWorkOrderActivity openNew() {
        WorkOrderListActivity list = signIn("tech", "tech123");
        tapText(list.findViewById(R.id.ff_menu_items_list), "New Work Order");
        return start(ModifyWorkOrderActivity.class, nextStartedActivity(list));
    }

    /** The device's gallery holds one picture, and the app may read it. */
    private static File devicePicture() throws Exception {
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
        Cursor row = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File picture = new File(row.getString(0));
        row.close();
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), jpeg(900, 1600));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return picture;
    }

    /** Fills in the required description, taps Create and returns the id of the created order. */
    private static long create(ModifyWorkOrderActivity form) {
        FFTextField description = form.findViewById(R.id.problem_description_section);
        ((TextView) description.findViewById(R.id.content_view)).setText("Broken window");
        tapFooter(form, "Create");
        waitFor(form::isFinishing);
        WorkOrderFull created = shadowOf(form).getResultIntent().getParcelableExtra(ModifyWorkOrderActivity.EXTRA_CLICKED_WORK_ORDER);
        return created.getId();
    }

    /** Takes a photo through +, the gallery's camera tile and the camera screen. */
    private static void takePhoto(Activity form) {
        ActivityController<FFGalleryActivity> gallery = tapPlus(form);
        Intent cameraIntent = tapTile(gallery, 0);
        FFCameraActivity camera = start(FFCameraActivity.class, cameraIntent);
        camera.findViewById(R.id.ff_camera_preview).performClick();
        waitFor(() -> camera.findViewById(R.id.ff_use_photo_icon).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.ff_use_photo_icon).performClick();
        returnTo(gallery, cameraIntent, camera);
    }

    /** Taps + on the attachments field and opens the gallery it starts. */
    private static ActivityController<FFGalleryActivity> tapPlus(Activity form) {
        attachments(form).findViewById(R.id.content_view).performClick();
        return Robolectric.buildActivity(FFGalleryActivity.class, nextStartedActivity(form)).setup();
    }

    /** Taps a tile of the gallery grid and returns the screen it starts. */
    private static Intent tapTile(ActivityController<FFGalleryActivity> gallery, int tile) {
        RecyclerView grid = gallery.get().findViewById(R.id.ff_gallery_list);
        layOut(grid);
        grid.getChildAt(tile).performClick();
        return nextStartedActivity(gallery.get());
    }

    /** Hands the finished screen's result to the gallery and closes the gallery once it is done. */
    private static void returnTo(ActivityController<FFGalleryActivity> gallery, Intent started, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(gallery.get()).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        waitFor(() -> gallery.get().isFinishing());
        gallery.pause().stop().destroy();
    }

    /** The user refuses the permission the screen asked for. */
    private static void refuse(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    /** Turns on the trash and taps the overlay of one attachment. */
    private static void tapOverlay(Activity form, int position) {
        attachments(form).findViewById(R.id.ff_delete_view).performClick();
        attachments(form).getGridRecyclerView().getChildAt(position).findViewById(R.id.ff_delete_overlay).performClick();
    }

    /** Draws a stroke on the signature pad. */
    private static void sign(Activity signature) {
        View ink = signature.findViewById(R.id.ff_signature_view);
        long t = SystemClock.uptimeMillis();
        ink.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 200, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 250, 150, 0));
    }

    /** Delivers a picture the way the gallery screen does when it closes. */
    private static void receive(Activity form, File picture) {
        attachments(form);
        LocalBroadcastManager.getInstance(form).sendBroadcast(new Intent("com.valroto.dudesdk.fragments.PICTURE_BROADCAST")
                .putExtra("com.valroto.dudesdk.fragments.EXTRA_PICTURE_URI", Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a zero-filled file of the given size in bytes into the app's cache folder, replacing
     * any file of that name.
     */
    private static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * Counts the attachments shown in the field's grid.
     */
    private static int count(Activity form) {
        return attachments(form).getGridRecyclerViewAdapter().getItemCount();
    }

    /**
     * Lays out the form's list on every call so the attachments section is bound and can be found
     * by id.
     */
    private static FFAttachmentField attachments(Activity form) {
        layOut(form.findViewById(R.id.ff_form_recycler_view));
        return form.findViewById(R.id.attachment_section);
    }

    /**
     * Compresses a blank ARGB_8888 bitmap of the given size to JPEG at quality 90; the camera
     * shadow uses 1600 by 1200 and devicePicture uses 900 by 1600.
     */
    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
