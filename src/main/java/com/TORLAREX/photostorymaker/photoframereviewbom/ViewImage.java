/*
 * Shows one saved image, picked by index from the path and name arrays passed in the launching
 * intent, and offers delete and share actions for it. onCreate sets up the toolbar, a banner ad
 * and five tap targets, and every handler reads the same captured filePath array and position. The
 * general share and first app-specific handlers first re-encode the on-screen layout into the file
 * as JPEG, then send it by file URI. The other two app-specific handlers send imgFile through a
 * FileProvider content URI without rewriting it. Delete removes the file and returns its path to
 * the caller with RESULT_OK.
 */
package com.TORLAREX.photostorymaker.photoframereviewbom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.TORLAREX.photostorymaker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

@SuppressWarnings("ALL")
public class ViewImage extends AppCompatActivity {
    ImageView btnDelete, btnShare;
    TextView text;
    ImageView imageview;
    Context context;
    Toolbar toolbarTop;
    Dialog dialog;
    /**
     * Tap targets for the actions, plus imageLayout, whose drawing cache becomes the bitmap
     * written back to disk before sharing.
     */
    LinearLayout card_delete, card_wapp, card_fb, card_insta, card_share, imageLayout;
    /**
     * Set once in onCreate to the selected path; only the two FileProvider handlers read it.
     */
    File imgFile;
    AdView adView;
    AdRequest adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous listeners can inflate the delete layout and build its dialog with
        // the activity as context.
        this.context = this;
        setContentView(R.layout.activity_view_image);
        imageLayout = findViewById(R.id.iv);

        dialog = new Dialog(this);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        toolbarTop = findViewById(R.id.toolbar_top);
        TextView toolbar_title = toolbarTop.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbarTop);
        // The built-in title is hidden, and the navigation icon is wired below to onBackPressed so
        // it acts as back.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbarTop.setNavigationIcon(R.drawable.ic_back);
        toolbarTop.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        card_delete=findViewById(R.id.card_delete);
        card_share=findViewById(R.id.card_share);
        card_wapp=findViewById(R.id.card_wapp);
        card_fb=findViewById(R.id.card_fb);
        card_insta=findViewById(R.id.card_insta);

        // Empty VM policy so file:// URIs can be passed to share intents
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        adView = findViewById(R.id.ad_view);
        adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest);

        // The intent must carry an int "position" and the string arrays "filepath" and "filename",
        // with position a valid index into both; a missing extra or out-of-range index throws
        // here. For example, position 2 with three paths selects the third path and the third
        // name.
        final Intent i = getIntent();
        int position = i.getExtras().getInt("position");
        final String[] filePath = i.getStringArrayExtra("filepath");
        String[] fileName = i.getStringArrayExtra("filename");

        text = findViewById(R.id.imagetext);
        text.setText(fileName[position]);

        imageview = findViewById(R.id.full_image_view);
        // decodeFile returns null when the file cannot be decoded, so the view then shows no
        // image.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath[position]);
        imageview.setImageBitmap(bitmap);

        imgFile = new File(filePath[position]);

        card_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before sharing, the file at filePath[position] is overwritten with a JPEG
                // (quality 100) of what imageLayout currently shows. Any write failure is
                // swallowed, so the share still goes ahead with whatever is on disk.
                imageLayout.setDrawingCacheEnabled(true);
                // The cache holds the layout as currently drawn, so the file ends up with what is
                // on screen rather than its earlier bytes.
                Bitmap bitmap = imageLayout.getDrawingCache();

                File savedImage = new File(filePath[position]);
                String path = savedImage.getAbsolutePath();
                System.err.print("Path of saved image." + path);
                try (FileOutputStream fileOutputStream = new FileOutputStream(savedImage)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                } catch (Exception e) {
                }
                // The chooser lets the user pick any app that accepts an image stream.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");

                // A plain file URI is passed here, which relies on the VM policy set in onCreate.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedImage));
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        });


        card_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is a custom layout with separate delete and cancel areas; nothing
                // is removed until delete is tapped.
                View customLayout = LayoutInflater.from(context).inflate(R.layout.delete_doalog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(customLayout);
                final AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                LinearLayout delete = customLayout.findViewById(R.id.delete);
                LinearLayout cancel = customLayout.findViewById(R.id.cancel);

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        File file = new File(filePath[position]);
                        // The exists check means an already missing file is skipped, but the
                        // result is still returned and the activity still finishes.
                        if (file.exists()) {
                            file.delete();
                        }
                        Intent returnIntent = new Intent();
                        // "POS" carries the file path string, not the index, so the caller must
                        // match the entry by path.
                        returnIntent.putExtra("POS", filePath[position]);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                // A transparent window background lets the custom layout's own shape show instead
                // of the default dialog frame.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
            }
        });

        card_wapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same write-back as the share handler: the layout is captured and written as JPEG
                // at quality 100 over the selected file before sending.
                imageLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = imageLayout.getDrawingCache();

                File savedImage = new File(filePath[position]);
                String path = savedImage.getAbsolutePath();
                System.err.print("Path of saved image." + path);
                try (FileOutputStream fileOutputStream = new FileOutputStream(savedImage)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                } catch (Exception e) {
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setPackage("com.whatsapp");
                // Along with the image, a text extra holds a store link built from this app's
                // package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "http://play.google.com/store/apps/details?id="
                                + getPackageName());
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.setType("image/*");

                sendIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(savedImage));
                // Because the intent is bound to one package, it fails when that app is absent;
                // the exception is turned into a short toast.
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(),"Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        card_fb.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.setPackage("com.facebook.katana");
                // String.valueOf on a File yields its path, so media names the same file as
                // imgFile.
                File media = new File(String.valueOf(imgFile));
                // The authority must match a FileProvider declared for this app, or getUriForFile
                // throws IllegalArgumentException; the content URI avoids relying on the file URI
                // policy.
                Uri contentUri = FileProvider.getUriForFile(ViewImage.this, "com.TORLAREX.photostorymaker.provider", media);
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                // With the package already set, the chooser can only offer that single app.
                startActivity(Intent.createChooser(share, "Share Image!"));
            }
        });

        card_insta.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.setPackage("com.instagram.android");
                File media = new File(String.valueOf(imgFile));
                // Identical to the previous handler apart from the target package; the file is
                // sent as it is on disk, not re-captured from the layout.
                Uri contentUri = FileProvider.getUriForFile(ViewImage.this, "com.TORLAREX.photostorymaker.provider", media);
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(share, "Share Image!"));
            }
        });
    }




}
