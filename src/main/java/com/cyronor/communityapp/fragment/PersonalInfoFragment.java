/*
 * Provides the profile edit screen, which loads the user's stored details into a form and sends
 * the edited values back to the server. On view creation it fetches the sect, state and occupation
 * lists from the server and then fills every field from the session User. Choosing a state or sect
 * fetches its dependent district or sub-sect list. A picture taken with the camera or chosen from
 * the gallery is square-cropped, downscaled and kept as a Base64 string. The update button
 * validates the fields, posts them, and on success copies the same values into the session and
 * switches to ProfileFragment.
 */
package com.cyronor.communityapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.communityapp.R;
import com.cyronor.communityapp.model.User;
import com.cyronor.communityapp.server.Constants;
import com.cyronor.communityapp.server.HttpRequestVolley;
import com.cyronor.communityapp.util.DialogUtil;
import com.cyronor.communityapp.util.Session;
import com.cyronor.communityapp.util.Utils;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each server-backed spinner pairs a display list, whose index 0 is a "Select ..." prompt, with an
 * id list that has no prompt, so spinner position p maps to id index p - 1. The image fields
 * (camFile, isCamera, imgUri, image) carry state from the chooser, through the camera and crop
 * results, to the update request.
 */
public class PersonalInfoFragment extends Fragment {

    private CircleImageView imageView;
    private TextView fname, lname, faname, email, mobile, aadhar, pstation;
    private TextView address, city, dob, mname;
    /**
     * Spinners whose position 0 is always a prompt; verify treats position 0 as "nothing chosen".
     */
    private Spinner state, sect, subSect, district, house, occupation, mstatus, bloodGrp, qual, gender;

    /**
     * Display lists for the state and occupation spinners, filled by initialise after the details
     * request succeeds.
     */
    private ArrayList<String> stateList, occList;
    /**
     * Server ids kept in the same order as the matching display lists minus their prompt. For
     * example, stateList ["Select State", X, Y] with stateIds [5, 9]: spinner position 2 gives
     * stateIds.get(1) = 9.
     */
    private ArrayList<Integer> sectIds, subSectIds, stateIds, districtIds;

    /**
     * Base64 JPEG of the profile picture that update sends. It is set either from the session in
     * initialise or from a freshly cropped image. It stays empty until one of those succeeds, and
     * verify refuses to submit while it is empty.
     */
    private String image = "";
    /**
     * Sect, sub-sect and district display lists. The sub-sect and district lists are cleared and
     * rebuilt on every successful fetch.
     */
    private ArrayList<String> sectList, subSectList, districtList;

    /**
     * Fixed option lists. Their selected text is sent to the server as is, and saved values are
     * matched back to a position by exact string equality.
     */
    private ArrayList<String> houseList, genderList, bloodList, qualList, maritalList;

    /**
     * Document checkboxes. Each checked box adds a flag of 1 to the update request.
     */
    private CheckBox aadhar_card, pan_card, passport, voter_card, raashan_card, caste_certificate, bank_account;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_personal_info, container, false);
    }

    /**
     * Binds every view and installs prompt-only adapters, so the spinners show something before
     * the network reply arrives. It wires the date, image and update buttons, and calls load()
     * last so all fields exist before its callback fills them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        fname = view.findViewById(R.id.first_name);
        lname = view.findViewById(R.id.last_name);
        faname = view.findViewById(R.id.father_name);
        dob = view.findViewById(R.id.dob);
        address = view.findViewById(R.id.address);
        city = view.findViewById(R.id.city);
        mobile = view.findViewById(R.id.mobile);
        aadhar = view.findViewById(R.id.aadhar);
        email = view.findViewById(R.id.email);
        mname = view.findViewById(R.id.mother_name);
        pstation = view.findViewById(R.id.police_station);
        gender = view.findViewById(R.id.gender);
        sect = view.findViewById(R.id.sect);
        subSect = view.findViewById(R.id.sub_sect);
        state = view.findViewById(R.id.state);
        district = view.findViewById(R.id.district);
        house = view.findViewById(R.id.house_type);
        occupation = view.findViewById(R.id.occupation);
        bloodGrp = view.findViewById(R.id.blood_grp);
        qual = view.findViewById(R.id.qualification);
        mstatus = view.findViewById(R.id.marital_status);
        imageView = view.findViewById(R.id.profile_img);

        aadhar_card = view.findViewById(R.id.aadhar_card);
        pan_card = view.findViewById(R.id.pan_card);
        passport = view.findViewById(R.id.passport);
        voter_card = view.findViewById(R.id.voter_card);
        raashan_card = view.findViewById(R.id.raashan_card);
        caste_certificate = view.findViewById(R.id.caste_certificate);
        bank_account = view.findViewById(R.id.bank_account);

        // Entries are "Male" and "Female" because update sends only their first letter ("M"/"F"),
        // and initialise maps "M" back to "Male".
        genderList = new ArrayList<>(Arrays.asList("Select Gender", "Male", "Female"));

        sectList = new ArrayList<>();
        subSectList = new ArrayList<>();
        stateList = new ArrayList<>();
        districtList = new ArrayList<>();
        houseList = new ArrayList<>(Arrays.asList("Select House Type", "Owned", "Rental"));
        // Starts empty and is filled in initialise after the server responds; until then the
        // occupation spinner has no items.
        occList = new ArrayList<>();
        bloodList = new ArrayList<>(Arrays.asList("Select Blood Group", "A +ve", "B +ve", "AB +ve", "O +ve", "A -ve", "B -ve", "AB -ve", "O -ve"));

        qualList = new ArrayList<>(Arrays.asList("Select Qualification", "Metric", "Post Metric", "Diploma", "Under Graduate", "Post Graduate", "Doctorate", "Illiterate"));
        maritalList = new ArrayList<>(Arrays.asList("Select Marital Status", "Single", "Married", "Widowed", "Divorced"));

        // Prompt-only placeholders for the server-backed spinners; initialise replaces them with
        // adapters over the real lists.
        sect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Gautra"}));
        subSect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Khandaan"}));
        state.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select State"}));
        district.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select District"}));

        gender.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, genderList));
        house.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, houseList));
        // Bound to the still-empty occList here; initialise installs a fresh adapter once the list
        // is filled.
        occupation.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, occList));
        bloodGrp.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, bloodList));

        qual.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, qualList));
        mstatus.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, maritalList));

        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        view.findViewById(R.id.profile_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooserDialog();
            }
        });

        view.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });

        // Starts the request for the lookup lists; everything that depends on the User being shown
        // happens in its response.
        load();
    }

    /**
     * Offers "Camera" (which 0) and "Gallery" (which 1). The chosen index doubles as the
     * permission request code and the activity request code, so onRequestPermissionsResult and
     * onActivityResult can continue down the same branch.
     */
    private void showChooserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Choose");

        String[] choices = {"Camera", "Gallery"};
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    // Runtime permission checks exist only from Android 6.0 (M) up; older versions
                    // grant storage access at install, so the camera starts directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] perm = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 0 is the code onRequestPermissionsResult maps back to
                            // setCameraUri once permission is granted.
                            ActivityCompat.requestPermissions(getActivity(), perm, 0);
                        } else {
                            setCameraUri();
                        }
                    } else {
                        setCameraUri();
                    }

                } else if (which == 1) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] perm = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 1 is the code onRequestPermissionsResult maps back to
                            // reopening the gallery picker.
                            ActivityCompat.requestPermissions(getActivity(), perm, 1);
                        } else {
                            // The result arrives in onActivityResult as request code 1, where
                            // data.getData() holds the picked image URI.
                            startActivityForResult(Intent.createChooser(intent, "Open From"), 1);
                        }
                    } else {
                        startActivityForResult(Intent.createChooser(intent, "Open From"), 1);
                    }
                }

            }
        });

        builder.create().show();

    }

    /**
     * Temporary JPEG the camera writes into. It is deleted after cropping, or when any result
     * comes back cancelled.
     */
    private File camFile;
    /**
     * Set once a camera file has been created, so the result handlers know camFile is non-null and
     * must be removed.
     */
    private boolean isCamera;

    /**
     * Creates a uniquely named file under the public DCIM/Camera folder; createTempFile inserts
     * random digits between the timestamp prefix and ".jpg". It wraps the file in a FileProvider
     * content URI, whose authority must match the provider declared for the app, and asks a camera
     * app to write the photo there with request code 0.
     */
    public void setCameraUri() {
        String filenameJPG = "avatar_" + System.currentTimeMillis();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        try {
            dir.mkdirs();
            camFile = File.createTempFile(filenameJPG, ".jpg", dir);
            isCamera = true;
            // imgUri is saved in a field because the capture result intent may not carry the URI
            // back, and case 0 of onActivityResult crops from it.
            imgUri = FileProvider.getUriForFile(getContext(),
                    "com.cyronor.communityapp.provider", camFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // On Lollipop and earlier, URI grant flags on the intent only reach the camera app if
            // the URI is also attached as ClipData; without this the camera cannot write to the
            // file.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                intent.setClipData(ClipData.newRawUri("", imgUri));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 0);

        } catch (ActivityNotFoundException | IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Unable to open camera!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Opens a date picker preset to today and writes the chosen date into dob as yyyy-MM-dd,
     * rejecting dates in the future.
     */
    private void showDatePicker() {
        // Calendar: For picking Current Date---
        final Calendar calendar = Calendar.getInstance();
        // Create date setter for current date picker:
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The calendar keeps the current time of day and only its date changes, so picking
                // today compares as not later than the fresh Date below and is accepted; any later
                // day is rejected.
                calendar.set(year, month, dayOfMonth);

                Date currentDate = new Date();
                if (calendar.getTime().getTime() > currentDate.getTime()) {
                    Toast.makeText(getContext(), "Invalid Date Of Birth!!", Toast.LENGTH_SHORT).show();
                } else {
                    // DatePicker months are zero-based, and SimpleDateFormat prints them
                    // one-based: a month index of 4 appears as "05". This yyyy-MM-dd string is
                    // what update sends as dob.
                    dob.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                }

            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                dateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar
                        .get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Before capture this holds the camera file's content URI; after cropping it holds the crop
     * output file URI.
     */
    private Uri imgUri;

    /**
     * Any non-OK result deletes the crop temp file and, if present, the camera file, then stops.
     * Otherwise request 0 (camera) and 1 (gallery) both start a square crop into cache/tmp_avatar.
     * The crop result is then downscaled, Base64-encoded into image, and both temp files are
     * removed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            File file = new File(getContext().getCacheDir(), "tmp_avatar");
            if (file.exists()) {
                file.delete();
            }
            if (isCamera) {
                if (camFile.exists()) {
                    camFile.delete();
                }
            }
            return;
        }
        switch (requestCode) {
            case 0:
                // Crops from the URI saved in setCameraUri, because the capture result is written
                // to that file.
                Crop.of(imgUri, Uri.fromFile(new File(getContext().getCacheDir(), "tmp_avatar")))
                        .asSquare()
                        .start(getActivity());
                break;
            case 1:
                // Gallery results carry the chosen content URI in the intent data.
                Crop.of(data.getData(), Uri.fromFile(new File(getContext().getCacheDir(), "tmp_avatar")))
                        .asSquare()
                        .start(getActivity());
                break;
            // The crop output is always the same tmp_avatar file, so the URI is unchanged between
            // picks.
            case Crop.REQUEST_CROP:
                imgUri = Crop.getOutput(data);
                // ImageView skips setImageURI when given the URI it already shows; clearing it
                // first forces the new crop of the same file to be reloaded.
                imageView.setImageURI(null);
                imageView.setImageURI(imgUri);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight without allocating pixels,
                // giving the size needed to pick a sample factor.
                options.inJustDecodeBounds = true;

                options.inSampleSize = 6;
                FileInputStream inputStream = null;
                try {
                    File file = new File(imgUri.getPath());
                    inputStream = new FileInputStream(file);
                    BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    // The new size we want to scale to
                    final int REQUIRED_SIZE = 75;
                    // Find the correct scale value. It should be the power of 2.
                    int scale = 1;
                    // Doubles scale while one more halving would still leave both sides at least
                    // REQUIRED_SIZE. For a 600x600 crop: 300 gives 2, 150 gives 4, 75 gives 8, and
                    // 37 stops the loop, so the image decodes at roughly 75x75.
                    while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                            && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
                        scale *= 2;
                    }

                    // Decode with inSampleSize
                    BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
                    scaleOptions.inSampleSize = scale;
                    // A fresh stream is opened because the first one was consumed and closed by
                    // the bounds pass.
                    inputStream = new FileInputStream(file);

                    Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, scaleOptions);
                    inputStream.close();

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Re-encodes the small bitmap as JPEG at quality 100; the Base64 text of those
                    // bytes becomes the profile_img value sent by update.
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    image = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The bitmap has already been decoded, so the temp crop file and camera file are
                // no longer needed.
                File file = new File(getContext().getCacheDir(), "tmp_avatar");
                if (file.exists()) {
                    file.delete();
                }
                if (isCamera) {
                    if (camFile.exists()) {
                        camFile.delete();
                    }
                }

                break;
        }
    }

    /**
     * Continues the action that was waiting for permission: code 0 opens the camera and code 1
     * opens the gallery picker. Only the first entry of grantResults (read storage) decides
     * whether to go on or show the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == 0) {

                        setCameraUri();
                    } else {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Choose"), 1);
                    }

                } else {
                    Toast.makeText(getContext(), "Please allow required permissions", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }


    /**
     * Posts an empty JSON body to fetch the sect, state and occupation arrays. On result "1" it
     * hands them to initialise; otherwise it shows the server message. The wait dialog is
     * dismissed first in both the success and error callbacks. Any exception, including a missing
     * key or a JSONException from initialise, is only printed, which leaves the form unfilled.
     */
    private void load() {
        try {
            JSONObject params = new JSONObject();

            // Without a connection only the no-internet dialog appears, and the spinners keep
            // their prompt-only adapters.
            if (Constants.CheckInternet(getContext())) {
                final Dialog localDialog = DialogUtil.getDialog(getContext(), "Please wait...");
                localDialog.show();
                final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-portal.example/api/registration_details_api.php", params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                localDialog.dismiss();
                                try {
                                    if (response.getString("result").equals("1")) {

                                        JSONArray sectArr = response.getJSONArray("sect");
                                        JSONArray stateArr = response.getJSONArray("state");
                                        JSONArray occArr = response.getJSONArray("occupation");

                                        initialise(sectArr, stateArr, occArr);
                                    } else {
                                        Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        localDialog.dismiss();
                    }
                });
                // Timeout, retry count and backoff all come from shared HttpRequestVolley
                // constants, so every request in the fragment uses the same policy.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsObjRequest, "details");
            } else {
                DialogUtil.NoInternet(getContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the sect, state and occupation lists with their prompt at index 0 and ids in matching
     * order. It installs the adapters and cascading listeners, then fills the whole form from the
     * session User. The display lists are appended to and never cleared here, so the method relies
     * on running once after onViewCreated creates them.
     */
    private void initialise(JSONArray sectArr, JSONArray stateArr, JSONArray occArr) throws JSONException {
        sectIds = new ArrayList<>();
        stateIds = new ArrayList<>();

        sectList.add("Select Gautra");
        stateList.add("Select State");
        occList.add("Select Occupation");

        // Name and id are added in the same pass so that sectList index i + 1 and sectIds index i
        // always describe the same entry.
        for (int i = 0; i < sectArr.length(); i++) {
            sectList.add(sectArr.getJSONObject(i).getString("name"));
            sectIds.add(sectArr.getJSONObject(i).getInt("id"));
        }
        for (int i = 0; i < stateArr.length(); i++) {
            stateList.add(stateArr.getJSONObject(i).getString("name"));
            stateIds.add(stateArr.getJSONObject(i).getInt("id"));
        }

        for (int i = 0; i < occArr.length(); i++) {
            occList.add(occArr.getJSONObject(i).getString("name"));
        }

        sect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, sectList));
        subSect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, subSectList));
        subSect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Khaandaan"}));
        state.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, stateList));
        district.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select District"}));
        occupation.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, occList));

        // Position 0 is the prompt, so only positions above 0 fetch districts, using id index
        // position - 1. Choosing the prompt again resets the district spinner to its placeholder.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position > 0) {
                    loadDistricts(position - 1);
                } else {
                    district.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select District"}));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Same cascade for sect: a real choice fetches its sub-sects, and the prompt resets the
        // sub-sect spinner.
        sect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position > 0) {
                    loadSubSects(position - 1);
                } else {
                    subSect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Khaandaan"}));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The listeners above are already attached, so the state and sect setSelection calls below
        // also start the district and sub-sect fetches for the saved values.
        User user = Session.GetInstance(getContext()).getUserDetail();

        fname.setText(user.getFirst_name());
        faname.setText(user.getFather_name());
        mname.setText(user.getMother_name());
        lname.setText(user.getLast_name());
        dob.setText(user.getDob());
        address.setText(user.getAddress());
        city.setText(user.getCity());
        mobile.setText(user.getMobile());
        aadhar.setText(user.getAadhar());
        email.setText(user.getEmail());
        pstation.setText(user.getPolice_station());

        // Any gender value other than "M" is shown as "Female".
        if (user.getGender().equals("M")) {
            gender.setSelection(genderList.indexOf("Male"));
        } else gender.setSelection(genderList.indexOf("Female"));

        // indexOf gives -1 when the saved id is not in the list, and adding 1 turns that into the
        // prompt at 0. For example, with sectIds [3, 7, 12] and a saved sect of 7, position 2 is
        // selected.
        sect.setSelection(sectIds.indexOf(user.getSect()) + 1);
        state.setSelection(stateIds.indexOf(user.getState()) + 1);
        // Fixed lists are matched by text. A value that is not present (-1) falls back to the
        // prompt, so verify will ask the user to choose one.
        house.setSelection(houseList.indexOf(user.getHouse_type()) == -1 ? 0 : houseList.indexOf(user.getHouse_type()));
        occupation.setSelection(occList.indexOf(user.getOccupation()) == -1 ? 0 : occList.indexOf(user.getOccupation()));
        bloodGrp.setSelection(bloodList.indexOf(user.getBlood_grp()) == -1 ? 0 : bloodList.indexOf(user.getBlood_grp()));

        qual.setSelection(qualList.indexOf(user.getQualification()) == -1 ? 0 : qualList.indexOf(user.getQualification()));

        mstatus.setSelection(maritalList.indexOf(user.getMarital_status()) == -1 ? 0 : maritalList.indexOf(user.getMarital_status()));

        // Only true values touch the checkboxes; a false value leaves the box as the layout
        // created it.
        if (user.getAadhar_card()) aadhar_card.setChecked(true);
        if (user.getPassport()) passport.setChecked(true);
        if (user.getPan_card()) pan_card.setChecked(true);
        if (user.getVoter_card()) voter_card.setChecked(true);
        if (user.getRaashan_card()) raashan_card.setChecked(true);
        if (user.getCaste_certificate()) caste_certificate.setChecked(true);
        if (user.getBank_account()) bank_account.setChecked(true);

        // A saved picture is copied into image so verify passes without picking a new one, and it
        // is decoded from Base64 for display. An empty value shows the default avatar.
        if (user.getProfile_img().length() > 0) {
            image = user.getProfile_img();

            byte[] bytes = Base64.decode(user.getProfile_img(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            imageView.setImageBitmap(bitmap);
        } else
            imageView.setImageResource(R.drawable.default_user);

    }

    /**
     * index is a stateIds position, that is, the spinner position minus 1. It posts that state's
     * id and, on result "1", rebuilds districtIds and districtList with the prompt at index 0. It
     * then preselects the session user's district. Any other result shows the server message and
     * resets the spinner to its placeholder.
     */
    private void loadDistricts(int index) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", stateIds.get(index));

            if (Constants.CheckInternet(getContext())) {
                final Dialog localDialog = DialogUtil.getDialog(getContext(), "Please wait...");
                localDialog.show();
                final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-portal.example/api/districts_api.php", params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                localDialog.dismiss();
                                try {
                                    if (response.getString("result").equals("1")) {
                                        JSONArray dataArr = response.getJSONArray("data");
                                        // A new id list is built on each success, so ids left from
                                        // a previously chosen state cannot line up with the new
                                        // names.
                                        districtIds = new ArrayList<>();
                                        districtList.clear();
                                        districtList.add("Select District");

                                        for (int i = 0; i < dataArr.length(); i++) {
                                            districtList.add(dataArr.getJSONObject(i).getString("name"));
                                            districtIds.add(dataArr.getJSONObject(i).getInt("id"));
                                        }
                                        district.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, districtList));

                                        // For a state other than the saved one, the saved district
                                        // is not found, and -1 + 1 selects the prompt, so the user
                                        // must pick again.
                                        district.setSelection(districtIds.indexOf(Session.GetInstance(getContext()).getUserDetail().getDistrict()) + 1);
                                    } else {
                                        district.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select District"}));

                                        Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        localDialog.dismiss();
                    }
                });
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsObjRequest, "districts");
            } else {
                DialogUtil.NoInternet(getContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors loadDistricts for sub-sects. It posts the sect id at sectIds[index], rebuilds
     * subSectIds and subSectList with the prompt first, and preselects the session user's sub-sect
     * when it appears in the new list.
     */
    private void loadSubSects(int index) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", sectIds.get(index));

            if (Constants.CheckInternet(getContext())) {
                final Dialog localDialog = DialogUtil.getDialog(getContext(), "Please wait...");
                localDialog.show();
                final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-portal.example/api/subsects_api.php", params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                localDialog.dismiss();
                                try {
                                    if (response.getString("result").equals("1")) {
                                        JSONArray dataArr = response.getJSONArray("data");
                                        // Replaced rather than cleared, so the id list always
                                        // matches the names added in this same loop.
                                        subSectIds = new ArrayList<>();
                                        subSectList.clear();
                                        subSectList.add("Select Khaandaan");

                                        for (int i = 0; i < dataArr.length(); i++) {
                                            subSectList.add(dataArr.getJSONObject(i).getString("name"));
                                            subSectIds.add(dataArr.getJSONObject(i).getInt("id"));
                                        }
                                        subSect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, subSectList));

                                        // The saved sub-sect is selected only if it belongs to the
                                        // chosen sect; otherwise -1 + 1 leaves the prompt
                                        // selected.
                                        subSect.setSelection(subSectIds.indexOf(Session.GetInstance(getContext()).getUserDetail().getSub_sect()) + 1);
                                    } else {
                                        subSect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Khaandaan"}));

                                        Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        localDialog.dismiss();
                    }
                });
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsObjRequest, "subsects");
            } else {
                DialogUtil.NoInternet(getContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks the fields in a fixed order and shows a toast for only the first failure, calling
     * update only when every check passes. Each spinner check on position 0 also guarantees that
     * update's position - 1 id lookups are at least 0. Email is not checked, and aadhar is only
     * required to be non-empty.
     */
    private void verify() {
        if (fname.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter First Name!", Toast.LENGTH_SHORT).show();
        } else if (faname.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter Father's Name!", Toast.LENGTH_SHORT).show();
        } else if (mname.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter Mother's Name!", Toast.LENGTH_SHORT).show();
        } else if (lname.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter Family Name!", Toast.LENGTH_SHORT).show();
        } else if (gender.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select Gender!", Toast.LENGTH_SHORT).show();
        } else if (dob.getText().length() == 0) {
            Toast.makeText(getContext(), "Select Date Of Birth!", Toast.LENGTH_SHORT).show();
        } else if (sect.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select Gautra!", Toast.LENGTH_SHORT).show();
        } else if (subSect.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select Khandaan!", Toast.LENGTH_SHORT).show();
        } else if (address.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter Address!", Toast.LENGTH_SHORT).show();
        } else if (state.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select State!", Toast.LENGTH_SHORT).show();
        } else if (district.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select District!", Toast.LENGTH_SHORT).show();
        } else if (city.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter City!", Toast.LENGTH_SHORT).show();
        } else if (house.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select House Type!", Toast.LENGTH_SHORT).show();
        } else if (mobile.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter Mobile No.!", Toast.LENGTH_SHORT).show();
        } else if (mobile.getText().length() != 10) {
            Toast.makeText(getContext(), "Enter Valid Mobile No.!", Toast.LENGTH_SHORT).show();
        } else if (aadhar.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter Aadhar No.!", Toast.LENGTH_SHORT).show();
        } else if (qual.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select Qualification!", Toast.LENGTH_SHORT).show();
        } else if (occupation.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select Occupation!", Toast.LENGTH_SHORT).show();
        } else if (mstatus.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select Marital Status!", Toast.LENGTH_SHORT).show();
        } else if (bloodGrp.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select Blood Group!", Toast.LENGTH_SHORT).show();
        } else if (pstation.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter Police Station!", Toast.LENGTH_SHORT).show();
        } else if (image.length() == 0) {
            Toast.makeText(getContext(), "Select profile image!", Toast.LENGTH_SHORT).show();
        } else {
            update();
        }
    }

    /**
     * Builds the update payload from the form, posts it, and on result "1" writes the same values
     * into the session User and opens ProfileFragment. The server message is shown whether or not
     * the update succeeded.
     */
    private void update() {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", Session.GetInstance(getContext()).getUserDetail().getUser_id());
            params.put("first_name", fname.getText().toString());
            params.put("father_name", faname.getText().toString());
            params.put("mother_name", mname.getText().toString());
            params.put("last_name", lname.getText().toString());
            // "Male" and "Female" both become their first letter, which is the same "M" check
            // initialise uses to restore the selection.
            params.put("gender", ((String) gender.getSelectedItem()).substring(0, 1));
            params.put("dob", dob.getText().toString());
            // Spinner position minus 1 indexes the id lists, because the display lists carry the
            // prompt at index 0 and the id lists do not; verify has already ruled out position 0.
            params.put("sect", sectIds.get(sect.getSelectedItemPosition() - 1));
            params.put("sub_sect", subSectIds.get(subSect.getSelectedItemPosition() - 1));
            params.put("address", address.getText().toString());
            params.put("state", stateIds.get(state.getSelectedItemPosition() - 1));
            params.put("district", districtIds.get(district.getSelectedItemPosition() - 1));
            params.put("city", city.getText().toString());
            // Fixed-list choices are sent as their display text, the same form initialise matches
            // against when restoring them.
            params.put("house_type", (String) house.getSelectedItem());
            params.put("mobile", mobile.getText().toString());
            params.put("aadhar", aadhar.getText().toString());
            params.put("qualification", (String) qual.getSelectedItem());
            params.put("occupation", (String) occupation.getSelectedItem());
            params.put("marital_status", (String) mstatus.getSelectedItem());
            params.put("email", email.getText().toString());
            params.put("blood_grp", (String) bloodGrp.getSelectedItem());
            params.put("police_station", pstation.getText().toString());
            params.put("profile_img", image);

            // Only checked boxes add a key, with value 1; unchecked documents are left out of the
            // request rather than sent as 0.
            if (aadhar_card.isChecked())
                params.put("aadhar_card", 1);
            if (pan_card.isChecked())
                params.put("pan_card", 1);
            if (passport.isChecked())
                params.put("passport", 1);
            if (voter_card.isChecked())
                params.put("voter_card", 1);
            if (raashan_card.isChecked())
                params.put("raashan_card", 1);
            if (caste_certificate.isChecked())
                params.put("caste_certificate", 1);
            if (bank_account.isChecked())
                params.put("bank_account", 1);

            // The payload is built before the connectivity check, so with no connection it is
            // dropped and only the no-internet dialog is shown.
            if (Constants.CheckInternet(getContext())) {
                final Dialog localDialog = DialogUtil.getDialog(getContext(), "Updating...");
                localDialog.show();
                final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-portal.example/api/update_profile_api.php", params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                localDialog.dismiss();
                                try {
                                    if (response.getString("result").equals("1")) {

                                        // The session copy is updated with the values just sent,
                                        // so the next screen and the next visit to this form show
                                        // them without another fetch.
                                        User user = Session.GetInstance(getContext()).getUserDetail();

                                        user.setFirst_name(fname.getText().toString());
                                        user.setLast_name(lname.getText().toString());
                                        user.setFather_name(faname.getText().toString());
                                        user.setMother_name(mname.getText().toString());
                                        user.setDob(dob.getText().toString());

                                        user.setSect(sectIds.get(sect.getSelectedItemPosition() - 1));
                                        user.setSub_sect(subSectIds.get(subSect.getSelectedItemPosition() - 1));
                                        user.setAddress(address.getText().toString());
                                        user.setState(stateIds.get(state.getSelectedItemPosition() - 1));
                                        user.setDistrict(districtIds.get(district.getSelectedItemPosition() - 1));
                                        user.setCity(city.getText().toString());
                                        user.setHouse_type((String) house.getSelectedItem());
                                        user.setMobile(mobile.getText().toString());
                                        user.setAadhar(aadhar.getText().toString());
                                        user.setQualification((String) qual.getSelectedItem());
                                        user.setOccupation((String) occupation.getSelectedItem());
                                        user.setMarital_status((String) mstatus.getSelectedItem());
                                        user.setEmail(email.getText().toString());
                                        user.setBlood_grp((String) bloodGrp.getSelectedItem());
                                        user.setPolice_station(pstation.getText().toString());

                                        user.setGender(((String) gender.getSelectedItem()).substring(0, 1));
                                        user.setProfile_img(image);

                                        user.setAadhar_card(aadhar_card.isChecked());
                                        user.setPassport(passport.isChecked());
                                        user.setPan_card(pan_card.isChecked());
                                        user.setVoter_card(voter_card.isChecked());
                                        user.setRaashan_card(raashan_card.isChecked());
                                        user.setCaste_certificate(caste_certificate.isChecked());
                                        user.setBank_account(bank_account.isChecked());

                                        // Saves the modified User back into the session before
                                        // navigating, so ProfileFragment reads the new values.
                                        Session.GetInstance(getContext()).setUserDetail(user);

                                        // Replaces the content of main_frame with a new
                                        // ProfileFragment, using a slide-left animation, only
                                        // after a successful update.
                                        Utils.switchContent(R.id.main_frame, new ProfileFragment(), getActivity(), Utils.AnimationType.SLIDE_LEFT);
                                    }
                                    Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        localDialog.dismiss();
                    }
                });
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                // The request is queued under the "register" tag through the shared
                // HttpRequestVolley instance.
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsObjRequest, "register");
            } else {
                DialogUtil.NoInternet(getContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
