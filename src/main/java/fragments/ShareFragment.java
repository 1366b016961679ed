/*
 * Shows the share text and image, and on a tap sends both through the system's share chooser. The
 * image is read from the config's asset once, when the view is built, and is kept in a field for
 * sharing. Sharing first saves the image to the device's pictures, which needs the storage
 * permission. Without it the permission is requested, and sharing then runs through
 * onPermissionGranted once the grant is reported.
 */
package fragments;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.gate.ActivityPermissions;
import app.gate.R;
import config.AppConfig;
import tools.UiUtil;

/**
 * Shares the app's text with its store link and the app's image, which is saved to the device's
 * pictures first; saving needs WRITE_EXTERNAL_STORAGE, asked for with request code 203.
 */
public class ShareFragment extends BaseFragment {
   private Bitmap image;

   @Override
   public int getFragmentId() {
      return 4;
   }

   /**
    * The config's share text in the user's current language, then a space and the store page link
    * built from the config's store id.
    */
   private String getText() {
      AppConfig config = host().getConfig();
      String lang = config.getData().getUser().getLanguageCode();
      return config.getShareText().get(lang) + " https://play.google.com/store/apps/details?id=" + config.getStoreId();
   }

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
      View v = inflater.inflate(R.layout.fragment_share, container, false);
      image = UiUtil.loadBitmap(requireContext().getAssets(), host().getConfig().getShareImage());
      ((TextView) v.findViewById(R.id.text)).setText(getText());
      ((ImageView) v.findViewById(R.id.image)).setImageBitmap(image);
      v.findViewById(R.id.share).setOnClickListener(x -> {
         ActivityPermissions permissions = new ActivityPermissions(requireActivity());
         if (permissions.has(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            share();
         } else {
            permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, 203);
         }
      });
      return v;
   }

   public void onPermissionGranted() {
      share();
   }

   private void share() {
      // insertImage returns the saved image's content URI as text, or null when saving fails; the
      // image is titled with the config's app title.
      String saved = MediaStore.Images.Media.insertImage(requireContext().getContentResolver(), image, host().getConfig().getTitle(), null);
      Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, getText());
      // With no saved image, the chooser still opens with the text alone.
      if (saved != null) send.putExtra(Intent.EXTRA_STREAM, Uri.parse(saved));
      startActivity(Intent.createChooser(send, null));
   }
}
