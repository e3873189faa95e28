/*
 * Collects a series of camera photos into one photo album and saves it with a comment. On creation
 * the screen builds the album from intent extras, clears leftover temporary photos and immediately
 * opens the camera screen. Each returned photo adds one entry to three lists (photos, thumbnails,
 * temporary paths) that stay index-aligned and feed the gallery adapter. After each new photo the
 * preview screen opens, and it can delete the photo or update its comment. Saving stores the
 * album, copies the temporary files to their final paths, and then queues the album and its
 * photos.
 */
package com.aldaria.android.activity;

import com.aldaria.android.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.adapter.PhotoGridAdapter;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.fragment.helper.FragmentHelper;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.constant.ResultCode;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Photo;
import com.aldaria.driver.core.domain.PhotoAlbum;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.service.OrderService;
import com.aldaria.driver.core.service.PhotoAlbumService;
import com.aldaria.driver.core.service.StopService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.PhotoHelper;
import com.solberen.webclient.exception.MonetException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * RoboGuice sets this layout and injects the annotated views during super.onCreate, so the view
 * fields can be used from setResources onward.
 */
@ContentView(R.layout.activity_album)
public class AlbumActivity extends BaseActivity {

	@InjectView(R.id.album_btn_take_photo)
	private ImageButton btnTakePhoto;
	@InjectView(R.id.album_label_take_photo)
	private TextView labelTakePhoto;
	@InjectView(R.id.album_label_album_comment)
	private TextView labelAlbumComment;
	@InjectView(R.id.album_edit_album_comment)
	private EditText editAlbumComment;
	@InjectView(R.id.activity_album_gallery)
	private Gallery gallery;
	@InjectView(R.id.album_btn_save)
	private Button saveAlbum;
	@InjectView(R.id.album_btn_discard)
	private Button discardAlbum;
	@Inject
	PhotoAlbumService photoAlbumService;
	@Inject
	PhotoHelper photoHelper;

	private PhotoAlbum actualAlbum;
	private PhotoGridAdapter adapter;
	/**
	 * photos, bitmaps and paths are parallel lists: index i in each refers to the same shot, so
	 * every add or remove must touch all three.
	 */
	private final List<Photo> photos = new ArrayList<>();
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private final List<String> paths = new ArrayList<String>();
	/**
	 * Set after a photo is taken and consumed in onResume, so the preview opens only once this
	 * activity is in front again.
	 */
	private Integer indexToPreview;
	private Fragment actualFragment;
	private FragmentHelper fragmentHelper;
	/**
	 * Queue service type chosen in getPhotoAlbum from the album kind, used when the album is
	 * queued on save.
	 */
	private AldariaServices serviceAlbumType;

	private final View.OnClickListener onClickTakePhoto = (v) -> takePhoto();

	private final View.OnClickListener onClickDiscard = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("pod.want.discard.album"), AlbumActivity.this, onClickDiscardAlbumDialog);
		}
	};

	private final DialogInterface.OnClickListener onClickDiscardAlbumDialog = (di, i) -> discardAlbumAndClose();

	private final View.OnClickListener onClickSaveAlbum = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An album with no photos is never saved; the user only gets a toast.
			if (CollectionUtil.isEmpty(photos)) {
				toastManager.showLong(i18N.get("pod.cant.save.empty.album"));
			} else {
				try {
					// Order matters: the album is saved before the copy, and copyPhotosToFinalPath
					// needs the saved album to resolve each final file path; queueing comes last.
					actualAlbum.setPhotos(photos);
					actualAlbum.setDescription(editAlbumComment.getText().toString());
					photoAlbumService.saveAlbum(actualAlbum);
					copyPhotosToFinalPath();
					photoAlbumService.saveAlbumInQueue(serviceAlbumType, actualAlbum);
					photoAlbumService.savePhotosInQueue(AldariaServices.POD_PHOTO, actualAlbum, photos);
					toastManager.showLong(i18N.get("pod.album.saved"));
					setResult(RESULT_OK);
					finish();
				} catch (MonetException e) {
					// A failed copy surfaces here as a MonetException, and the activity stays open
					// so the user can retry.
					dialogUtil.getErrorDialogBuilder().show(AlbumActivity.this, i18N.get("aldaRia.label"), null, e);
				}
			}
		}
	};

	private final AdapterView.OnItemClickListener onClickPhoto = (parent, view, position, id) -> openPhotoPreview(position);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResources();

		actualAlbum = getPhotoAlbum();
		adapter = new PhotoGridAdapter(this);
		inject(adapter);
		adapter.setBitmaps(bitmaps);
		gallery.setAdapter(adapter);
		// Removes temporary files left by an earlier session before the first photo is taken into
		// the temp location.
		photoHelper.deleteTempPhotos();
		registerForContextMenu(gallery);

		// The camera opens at once, so the user starts by taking the first photo.
		takePhoto();
	}

	private void setResources() {
		labelTakePhoto.setText(i18N.get("pod.photo.take"));
		labelAlbumComment.setText(i18N.get("pod.album.comment"));
		saveAlbum.setText(i18N.get("pod.album.save"));
		discardAlbum.setText(i18N.get("pod.album.discard"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (indexToPreview != null) {
			openPhotoPreview(indexToPreview);
			indexToPreview = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Thumbnails are recycled here because the adapter only shares this list and does not free
		// them itself.
		for (Bitmap bitmap : bitmaps) {
			if(!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		btnTakePhoto.setOnClickListener(onClickTakePhoto);
		saveAlbum.setOnClickListener(onClickSaveAlbum);
		discardAlbum.setOnClickListener(onClickDiscard);
		gallery.setOnItemClickListener(onClickPhoto);
	}

	private PhotoAlbum getPhotoAlbum() {
		Bundle bundle = getIntent().getExtras();
		PhotoAlbum album = photoAlbumService.createPhotoAlbum();
		album.setUser(driverService.getDriverWithColumns("_id"));
		album.setTime(DateUtil.getActualDate());
		// Without extras the album belongs to the driver; otherwise the KEY extra picks route,
		// stop or order. Any other kind falls to default, which leaves serviceAlbumType and the
		// comment unset.
		if (bundle == null) {
			serviceAlbumType = AldariaServices.POD_ALBUM_USER;
			setUserDefaultComment();
		} else {
			String key = bundle.getString(BundleHelper.KEY.getValue());
			AlbumType albumType = getAlbumType(key);
			switch (albumType) {
			case ROUTE:
				serviceAlbumType = AldariaServices.POD_ALBUM_ROUTE;
				setRoute(album);
				setRouteDefaultComment();
				break;
			case STOP:
				serviceAlbumType = AldariaServices.POD_ALBUM_STOP;
				setStop(album);
				setStopDefaultComment(album);
				break;
			case ORDER:
				serviceAlbumType = AldariaServices.POD_ALBUM_ORDER;
				setOrder(album, bundle);
				setOrderDefaultComment(album);
				break;
			default:
				break;
			}
		}
		return album;
	}

	private void setStopDefaultComment(PhotoAlbum album) {
		editAlbumComment.setText(getDefaultCommentStop(album));
	}

	private CharSequence getDefaultCommentStop(PhotoAlbum album) {
		Stop stop = album.getStop();
		Object[] keys;
		// A stop without a location gets the comment text with no arguments; otherwise the
		// location description and key fill the message.
		if (stop.getLocation() == null) {
			keys = new Object[] {};
		} else {
			keys = new Object[] { album.getStop().getLocation().getDescription(), album.getStop().getLocation().getKey() };
		}
		return i18N.get("pod.default.comment.stop", keys);
	}

	private void setOrderDefaultComment(PhotoAlbum album) {
		editAlbumComment.setText(getDefaultCommentOrder(album));
	}

	private CharSequence getDefaultCommentOrder(PhotoAlbum album) {
		return i18N.get("pod.default.comment.order", new Object[] { album.getOrder().getNumber() });
	}

	private void setRouteDefaultComment() {
		editAlbumComment.setText(getDefaultCommentRoute());
	}

	private CharSequence getDefaultCommentRoute() {
		return i18N.get("pod.default.comment.route", new Object[] { Session.getSession().getRoute().getKey() });
	}

	private void setUserDefaultComment() {
		editAlbumComment.setText(getDefaultCommentUser());
	}

	private String getDefaultCommentUser() {
		return i18N.get("pod.default.comment.driver", new Object[] { driverService.getDriverWithColumns("akey").getKey() });
	}

	/**
	 * Matches the extra against each enum string, for example "order" gives ORDER; an unmatched
	 * key yields null.
	 */
	private AlbumType getAlbumType(String key) {
		for (AlbumType type : AlbumType.values()) {
			if (type.getType().equals(key)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * An order album also carries the current route and stop; setStop sets the route again, which
	 * overwrites it with the same session route.
	 */
	private void setOrder(PhotoAlbum album, Bundle bundle) {
		setRoute(album);
		setStop(album);
		// Services are fetched from the injector at call time, not kept as injected fields.
		OrderService orderService = RoboGuice.getInjector(this).getInstance(OrderService.class);
		album.setOrder(orderService.getOrder(bundle.getInt(BundleHelper.ORDER_ID.getValue())));
	}

	private void setStop(PhotoAlbum album) {
		setRoute(album);
		StopService stopService = RoboGuice.getInjector(this).getInstance(StopService.class);
		// The stop key comes from the intent's STOP_KEY extra, while the order id is read from the
		// passed bundle.
		album.setStop(stopService.getStop(getIntent().getStringExtra(BundleHelper.STOP_KEY.getValue())));
	}

	private void setRoute(PhotoAlbum album) {
		album.setRoute(Session.getSession().getRoute());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 0 deletes the long-pressed photo; id 1 only closes the menu, since
		// onContextItemSelected acts on 0 alone.
		menu.add(0, 0, 0, i18N.get("pod.delete.photo"));
		menu.add(0, 1, 0, i18N.get("general.button.cancel"));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		if (item.getItemId() == 0) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			removePhoto(info.position);
		}
		// Always reports the item as handled, including cancel.
		return true;
	}

	private void removePhoto(int position) {
		// Removes the same index from all three lists; removing index 1 of three photos moves the
		// former index 2 to 1 in each.
		photos.remove(position);
		bitmaps.remove(position);
		paths.remove(position);

		adapter.notifyDataSetChanged();
	}

	private void takePhoto() {
		Intent intent = new Intent(this, PhotoActivity.class);
		startActivityForResult(intent, RequestCode.TAKE_PHOTO);
	}

	private void discardAlbumAndClose() {
		toastManager.showLong(i18N.get("album.discarted"));
		finish();
	}

	private Bundle createArgumentsBundle(int position) {
		Bundle bundle = new Bundle();
		bundle.putInt(BundleHelper.ID.getValue(), position);
		// The preview gets the position as ID so that it can send the position back in
		// PHOTO_POSITION.
		bundle.putString(BundleHelper.COMMENT.getValue(), photos.get(position).getPhotoComment());
		bundle.putString(BundleHelper.PATH.getValue(), paths.get(position));
		return bundle;
	}

	private void addPhoto() {
		Photo photo = new Photo();
		photo.setPhotoAlbum(actualAlbum);
		photos.add(photo);
	}

	/**
	 * Copies each temporary file at paths[i] to the final path computed for photos[i], relying on
	 * the two lists staying aligned.
	 */
	private void copyPhotosToFinalPath() throws MonetException {
		Photo temp;
		String path;
		try {
			for (int i = 0; i < photos.size(); i++) {
				temp = photos.get(i);
				path = photoHelper.getPhoto(actualAlbum, temp).getPath();
				PhotoHelper.copyFile(paths.get(i), path);
			}
			photoHelper.deleteTempPhotos();
		} catch (IOException e) {
			logger.e("Error to copy photos", e);
			// On any copy failure the album's final files are deleted, then the error is rethrown
			// with a localized message key.
			photoHelper.deleteAlbumFiles(actualAlbum);
			throw new MonetException("Can't save your picture. Please try again.", "pod.no.saved.photo", e);
		}
	}

	@Override
	public void onBackPressed() {

		// Back first closes a visible fragment; an empty album closes without asking, and a
		// non-empty one needs confirmation.
		if (actualFragment != null && actualFragment.isVisible()) {
			fragmentHelper.removeFragment(actualFragment);
			actualFragment = null;
		} else {
			if (CollectionUtil.isEmpty(photos)) {
				discardAlbumAndClose();
			} else {
				dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("pod.want.discard.album"), this, onClickDiscardAlbumDialog);
			}
		}
	}

	private void openPhotoPreview(int photoIndex) {
		Intent intent = new Intent(this, PhotoPreviewActivity.class);
		intent.putExtras(createArgumentsBundle(photoIndex));
		startActivityForResult(intent, RequestCode.PHOTO_PREVIEW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results from either screen are ignored, so the album stays unchanged.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case RequestCode.TAKE_PHOTO:
				treatPhotoResult(resultCode, data);
				break;
			case RequestCode.PHOTO_PREVIEW:
				treatPhotoPreview(resultCode, data);
				break;
			default:
				break;
			}
		}
	}

	private void treatPhotoPreview(int resultCode, Intent data) {
		// The preview returns the position it received; -1 is only the fallback when the extra is
		// absent.
		int photoPosition = data.getIntExtra(BundleHelper.PHOTO_POSITION.getValue(), -1);
		// 2007: photo deleted in the preview, 2008: photo comment saved
		if (ResultCode.DISCARD_PHOTO == resultCode) {
			removePhoto(photoPosition);
		} else if (ResultCode.UPDATE_PHOTO == resultCode) {
			photos.get(photoPosition).setPhotoComment(data.getStringExtra(BundleHelper.PHOTO_COMMENT.getValue()));
		}
	}

	private void treatPhotoResult(int resultCode, Intent data) {
		String tempPath;
		if (RESULT_OK == resultCode) {
			tempPath = data.getStringExtra(BundleHelper.PATH.getValue());
			// A null path means the camera screen saved no file, so the user is told and nothing
			// is added.
			if (tempPath == null) {
				dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("aldaRia.label"), i18N.get("pod.no.saved.photo"),
						i18N.get("general.button.ok"), this, null);
			} else {
				paths.add(tempPath);
				// Thumbnails are decoded at 100 by 100 for the gallery, while the full image stays
				// at tempPath.
				bitmaps.add(PhotoHelper.getThumbnail(tempPath, 100, 100));

				adapter.notifyDataSetChanged();
				// The Photo is added after the notify call, but all three lists have grown by one
				// before this method returns.
				addPhoto();
				// With two photos already taken, the new path lands at index 2, and onResume opens
				// the preview for it.
				indexToPreview = paths.lastIndexOf(tempPath);
			}

		}
	}

	/**
	 * String values are compared with the intent's KEY extra; LINE_ITEM has no case in
	 * getPhotoAlbum.
	 */
	private static enum AlbumType {
		STOP("stop"),
		ROUTE("route"),
		ORDER("order"),
		LINE_ITEM("lineItem");

		private AlbumType(String albumType) {
			this.albumType = albumType;
		}

		public String getType() {
			return albumType;
		}

		private String albumType;
	}
}
