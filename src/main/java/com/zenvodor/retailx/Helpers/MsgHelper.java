/*
 * Helpers for sending an order from the app to a phone contact through WhatsApp, plus the contact
 * lookups and the PDF rendering that feed that send. A typical flow renders an order with
 * convertOrderToPdf, then passes the returned content URI to sendMsgToWhatsApp, which makes sure
 * the receiver is in the device contacts before sharing the PDF. sendIdToWhatsApp sends a plain
 * text message with an order link instead. The contact list is cached in GlobalData and read from
 * the contacts provider by getAllContacts when needed. The request-code constants identify the
 * permission requests and activities started here when their results come back to the calling
 * Activity.
 */
package com.zenvodor.retailx.Helpers;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.zenvodor.retailx.MainActivity;
import com.zenvodor.retailx.Models.ContactModel;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class MsgHelper {
    /**
     * Request codes passed to startActivityForResult and to the permission requests below; the
     * calling Activity's result callbacks tell the outcomes apart by these values, so they must
     * stay distinct from the other codes it uses.
     */
    public static int WHATSAPP_ACTIVITY_REQUEST_CODE = 4367;
    public static int CONTACT_ADD_REQUEST_CODE = 4368;
    public static int REQUEST_READ_CONTACT_FROM_SEND_MSG = 1744;
    public static final int REQUEST_WRITE_CONTACT_FROM_SEND_MSG = 1745;

    /**
     * Normalises a number for comparison and for the WhatsApp jid: drops one leading '+', then one
     * leading '0', then a leading "91" when the number without spaces is still longer than ten
     * digits, and finally all whitespace. Example: "+91 98765 43210" becomes "91 98765 43210",
     * then " 98765 43210" (12 digits > 10), then "9876543210". The input must not be null because
     * length() runs outside the try; an empty string is returned unchanged.
     */
    public static String formatPhoneNumber(String phNum) {
        if(phNum.length() == 0)
            return phNum;
        try {
            if(phNum.charAt(0) == '+')
                phNum = phNum.substring(1, phNum.length());
            if(phNum.charAt(0) == '0')
                phNum = phNum.substring(1, phNum.length());
            // The length test leaves a ten-digit number that merely starts with 91 intact, e.g.
            // "9112345678" is kept as is.
            if(phNum.charAt(0) == '9' && phNum.charAt(1) == '1' && phNum.replaceAll("\\s+", "").length() > 10)
                phNum = phNum.substring(2, phNum.length());
            phNum = phNum.replaceAll("\\s+", "");
        } catch (Exception e) {
            Log.d("ph_format", e.toString());
        }
        return phNum;
    }

    /**
     * Opens WhatsApp on the receiver's chat with a prefilled text naming the signed-in user's
     * phone, the order total and an order link, plus a directions link when the user has a stored
     * location. total is in hundredths of a rupee, so 12550 is shown as 125.5; a latitude of
     * exactly 0 is treated as no location.
     */
    public static void sendIdToWhatsApp(String receiverPhone, Activity activity, String orderId, int total, boolean forContactless) {
        String user_phone = GlobalData.getInstance().getUser().getPhone_number();
        String msg = "எண் " + user_phone + " உள்ள வாடிக்கையாளர் ரூபாய். " + (float)total / 100 + " கான ஆர்டர் செலுத்தியுள்ளார்.\n" +
                "கீளே உள்ள linkகை செலக்ட் செய்து appல் பாருங்கள்.\nhttps://shop-orders.example/order?id=" + orderId + "\n" + (GlobalData.getInstance().getUser().getLatitude() != 0 ?
                "வாடிக்கையாளர் location - https://www.google.com/maps/dir/?api=1&destination=" + GlobalData.getInstance().getUser().getLatitude() + "," + GlobalData.getInstance().getUser().getLongitude() : "");

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_TEXT, msg);
        share.setType("text/plain");

        // The number gets a fixed 91 prefix after formatPhoneNumber strips any existing one, so
        // "+91 98765 43210" and "09876543210" both yield 919876543210.
        share.putExtra("jid", "91" + formatPhoneNumber(receiverPhone) + "@s.whatsapp.net"); //phone number without "+" prefix
        // setPackage restricts the share to WhatsApp; if it is not installed, startActivity throws
        // ActivityNotFoundException, which propagates to the caller.
        share.setPackage("com.whatsapp");
        activity.startActivity(share);
    }

    /**
     * Shares pdf_uri to the receiver's WhatsApp chat, first adding the receiver to the device
     * contacts when no contact's first number matches. It may stop early after requesting
     * READ_CONTACTS or WRITE_CONTACTS, or after launching the contact editor, and then nothing is
     * shared here; the share runs only when the contact already existed or a non-empty
     * receiverName lets it be inserted directly.
     */
    public static void sendMsgToWhatsApp(String receiverPhone, String receiverName, Uri pdf_uri, Activity activity, String orderId, int total, ContentResolver contentResolver) {
        boolean needToAdd = true;

        List<ContactModel> all_contacts = GlobalData.getInstance().getContacts();
        // A null cache means contacts were never loaded; without READ_CONTACTS the method requests
        // it and returns, otherwise the freshly read list is used locally and is stored back only
        // if a contact is added below.
        if(all_contacts == null) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) !=
                    PackageManager.PERMISSION_GRANTED) {
                PermissionsHelper.requestContactsPermission(activity, activity,
                        REQUEST_READ_CONTACT_FROM_SEND_MSG);
                return;
            } else {
                all_contacts = getAllContacts(contentResolver);
            }
        }

        // Only the first stored number of each contact is compared, after normalising both sides,
        // so a match on a later number still counts as not found.
        for(ContactModel cm: all_contacts) {
            String contact_num_formatted = formatPhoneNumber(cm.getPhone_num().get(0));
            if(contact_num_formatted.equals(formatPhoneNumber(receiverPhone))) {
                needToAdd = false;
                break;
            }
        }

        if(needToAdd) {
            try {
                // With an empty name the system contact editor is opened for the user to finish
                // the entry, and a model for the number is appended to the cache right away so a
                // later call finds it; the editor's result arrives under CONTACT_ADD_REQUEST_CODE.
                if (receiverName.isEmpty()) {
                    Intent contactintent = new Intent(ContactsContract.Intents.Insert.ACTION);
                    contactintent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    contactintent.putExtra(ContactsContract.Intents.Insert.NAME, receiverName);
                    contactintent.putExtra(ContactsContract.Intents.Insert.PHONE, formatPhoneNumber(receiverPhone));
                    contactintent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);

                    ContactModel currentContactModel = new ContactModel();
                    currentContactModel.setPhone_num(formatPhoneNumber(receiverPhone));
                    currentContactModel.setName(receiverName);
                    all_contacts.add(currentContactModel);
                    GlobalData.getInstance().setContacts(all_contacts);

                    activity.startActivityForResult(contactintent, CONTACT_ADD_REQUEST_CODE);
                } else {
                    // With a name, the contact is written directly through ContactsHelper, which
                    // needs WRITE_CONTACTS; after inserting, the cache is reloaded from the
                    // provider so it includes the new row.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) !=
                            PackageManager.PERMISSION_GRANTED) {
                        PermissionsHelper.requestWriteContactsPermission(activity, activity,
                                REQUEST_WRITE_CONTACT_FROM_SEND_MSG);
                        return;
                    } else {
                        long rawContactId = ContactsHelper.createEmptyContact(activity);
                        ContactsHelper.insertContactDisplayName(ContactsContract.Data.CONTENT_URI, rawContactId, receiverName, activity);
                        ContactsHelper.insertContactPhoneNumber(ContactsContract.Data.CONTENT_URI, rawContactId, formatPhoneNumber(receiverPhone), "mobile", activity);

                        List<ContactModel> new_all_contacts = getAllContacts(contentResolver);
                        GlobalData.getInstance().setContacts(new_all_contacts);
                    }
                }
            } catch(Exception e) {
                // A failure while adding the contact is only logged; the share below still
                // proceeds when a name was given.
                Log.d("contact_create_err", e.toString());
            }
        }

        // A newly added contact gets a 3000 ms pause, shown with the progress bar, before WhatsApp
        // is opened; the pause is 0 when the contact already existed.
        int delay = 0;
        if(needToAdd)
            delay = 3000;

        // Skipped when the contact editor was launched for an unnamed receiver.
        if(!needToAdd || !receiverName.isEmpty()) {
            // The progress bar exists only on MainActivity; for any other Activity the cast fails
            // and is logged, and the share still goes ahead.
            try {
                ((MainActivity) activity).main_page_progress_bar.setVisibility(View.VISIBLE);
            } catch(Exception e) {
                Log.d("whatsapp_msg_err", e.toString());
            }

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, normally the main thread.
            new Handler().postDelayed(() -> {
                try {
                    ((MainActivity) activity).main_page_progress_bar.setVisibility(View.INVISIBLE);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);

                    share.setType("application/pdf");
                    // The PDF travels as a content URI in EXTRA_STREAM, which is the form
                    // convertOrderToPdf returns.
                    share.putExtra(Intent.EXTRA_STREAM, pdf_uri);

                    share.putExtra("jid", "91" + formatPhoneNumber(receiverPhone) + "@s.whatsapp.net"); //phone number without "+" prefix
                    share.setPackage("com.whatsapp");

                    // Analytics has its own try so a failure there, such as getCurrentUser() being
                    // null for a signed-out user, is only logged and the share still starts. The
                    // same params go to both Firebase events and to the purchase log, with the
                    // total converted from hundredths to rupees in INR.
                    try {
                        Bundle params = new Bundle();
                        params.putString("user_phone", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
                        params.putString("receiver_phone", "91" + formatPhoneNumber(receiverPhone));
                        params.putString("receiver_name", receiverName);
                        params.putString("order_id", orderId);
                        float val = (float)total / 100;
                        params.putString("total", Float.toString(val));

                        FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("send_order", params);

                        FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("ecommerce_purchase", params);

                        GlobalData.getInstance().getLogger().logPurchase(BigDecimal.valueOf(val),
                                Currency.getInstance(new Locale("en", "IN")), params);
                    } catch (Exception e) {
                        Log.d("analytics", e.toString());
                    }

                    // The result comes back under WHATSAPP_ACTIVITY_REQUEST_CODE.
                    activity.startActivityForResult(share, WHATSAPP_ACTIVITY_REQUEST_CODE);
                } catch(Exception e) {
                    Log.d("whatsapp_msg_err", e.toString());
                }
            }, delay);
        }
    }

    /**
     * Reads every phone row from the contacts provider into a new list, one ContactModel per row
     * with its display name and number as stored, not normalised; the caller must hold
     * READ_CONTACTS. A null cursor gives an empty list, and the cursor is closed in finally even
     * if reading fails.
     */
    public static ArrayList<ContactModel> getAllContacts(ContentResolver contentResolver) {
        ArrayList<ContactModel> allContacts = new ArrayList<>();
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        final Cursor cur = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, null);
        if(cur != null) {
            try {
                int nameIdx = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberIdx = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                while (cur.moveToNext()) {
                    String name = cur.getString(nameIdx);
                    String number = cur.getString(numberIdx);
                    ContactModel contactModel = new ContactModel();
                    contactModel.setName(name);
                    contactModel.setPhone_num(number);
                    allContacts.add(contactModel);
                }
            } finally {
                cur.close();
            }
        }
        return allContacts;
    }

    /**
     * Keeps contacts having any stored number that contains filter as a plain, unnormalised
     * substring; the break adds each contact at most once. A null or empty filter returns the
     * input list itself, not a copy. Spaces matter: filter "9876543210" does not match a stored
     * "98765 43210".
     */
    public static List<ContactModel> filterContactsByPhoneNumber(List<ContactModel> all_contacts, String filter) {
        if(filter == null || filter.equals(""))
            return all_contacts;
        else {
            List<ContactModel> filteredContacts = new ArrayList<>();
            for(int i = 0; i < all_contacts.size(); i++) {
                ContactModel cm = all_contacts.get(i);
                List<String> cmNumbers = cm.getPhone_num();
                for(int j = 0; j < cmNumbers.size(); j++) {
                    String cmNumber = cmNumbers.get(j);
                    if(cmNumber.contains(filter)) {
                        filteredContacts.add(cm);
                        break;
                    }
                }
            }
            return filteredContacts;
        }
    }

    /**
     * Case-insensitive substring match on the name, lower-casing both sides in the default locale;
     * contacts with a null name are dropped, and a null or empty filter returns the same list
     * instance.
     */
    public static List<ContactModel> filterContactsByName(List<ContactModel> all_contacts, String filter) {
        if(filter == null || filter.equals(""))
            return all_contacts;
        else {
            List<ContactModel> filteredContacts = new ArrayList<>();
            for(int i = 0; i < all_contacts.size(); i++) {
                ContactModel cm = all_contacts.get(i);
                String cmName = cm.getName();
                if(cmName != null)
                    if(cmName.toLowerCase().contains(filter.toLowerCase())) {
                        filteredContacts.add(cm);
                    }
            }
            return filteredContacts;
        }
    }

    /**
     * Draws value as word-wrapped lines at x = paintX, the first at currY + y_delta and each
     * further one line_height lower, and returns how many lines it drew. A line is emitted once
     * adding the next word would make it wider than half the page, 540 for the 1080-wide page,
     * which is the x offset of the quantity column. A word wider than that still gets its own
     * line, and an empty value draws one empty line and returns 1.
     */
    private static int splitStringIntoLinesAndAdd(String value, Paint paint, Canvas canvas, int pageWidth, int currY,
                                                  int paintX, int y_delta, int line_height) {
        String[] words = value.split(" ");

        String currLine = "";
        int noOfLines = 0;

        for(int j = 0; j < words.length; j++) {
            if(!currLine.equals("")) {
                currLine += " ";
            }
            currLine += words[j];
            // The last word always flushes whatever remains, so every word is drawn exactly once.
            if(j+1 != words.length) {
                String nextLineMaxPossible = currLine + " " + words[j+1];
                if(paint.measureText(nextLineMaxPossible) > (pageWidth / 2)) {
                    canvas.drawText(currLine, paintX, currY + y_delta + (line_height * noOfLines), paint);
                    noOfLines++;
                    currLine = "";
                }
            } else {
                canvas.drawText(currLine, paintX, currY + y_delta + (line_height * noOfLines), paint);
                noOfLines++;
            }
        }
        return noOfLines;
    }

    /**
     * Renders the order as a multi-page PDF in the public Documents directory and returns a
     * FileProvider content URI for it, or null if any step throws. startY is the running vertical
     * cursor; each page break resets it to 50 and noOfLinesLastRow to 1, and every later block
     * computes its y from those two values. name appears only in the title line.
     */
    public static Uri convertOrderToPdf(OrderModel currentOrderModel, Context context, String name, List<Bitmap> onlyImageBitmaps) {
        Uri pdf_uri = null;

        try {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File subFolder = new File(folder.getAbsolutePath());
            if(!subFolder.exists()) {
                subFolder.mkdirs();
            }

            // The millisecond timestamp gives each bill its own file name; files are not removed
            // here.
            String pdfName = "bill_" + System.currentTimeMillis() + ".pdf";
            File myFile = new File(subFolder, pdfName);
            myFile.createNewFile();

            FileOutputStream fileOutputStream = new FileOutputStream(myFile);

            PdfDocument pdfDocument = new PdfDocument();
            // Pages are 1080 x 1920; all offsets below are in these units.
            int pageWidth = 1080;
            int pageHeight = 1920;

            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
            PdfDocument.Page myPage = pdfDocument.startPage(pageInfo);
            Canvas canvas = myPage.getCanvas();
            Paint myPaint = new Paint();
            int startX = 30;
            int startY = 150;
            myPaint.setTextSize(30);

            if(GlobalData.getInstance().getReseller_store_name() != null)
                canvas.drawText(GlobalData.getInstance().getReseller_store_name() + " - Order For : " + name, startX, 50, myPaint);
            else
                canvas.drawText("RetailX மளிகை App - Order For : " + name, startX, 50, myPaint);

            // Column headers sit at x = 30, 570, 750 and 930; each row adds the same steps (540,
            // 180, 180) so its values line up under them. The headers are drawn only on the first
            // page.
            String productText = "பெயர்", noText = "எண்", priceText = "விலை", amountText = "மொ.வி";
            canvas.drawText(productText, startX, startY, myPaint);
            canvas.drawText(noText, startX + 540, startY, myPaint);
            canvas.drawText(priceText, startX + 720, startY, myPaint);
            canvas.drawText(amountText, startX + 900, startY, myPaint);

            // Subtracting a label's measured width from x = 930 makes the number after the label
            // begin at the amount column, so the totals line up under the row amounts.
            int maxProductTextSize = startX + 900 - (int)myPaint.measureText("மொத்த விலை - ₹. "); // Max text size
            int maxNoTextSize = startX + 900 - (int)myPaint.measureText("மொத்த எண் - ₹."); // Max text size

            List<LineItem> lineItems = currentOrderModel.getLineItems();

            int value_line_height = 30;
            int extra_gaps_header_footer = 150;
            // Line count of the last drawn row, used to position the footer
            int noOfLinesLastRow = 1;
            for(int i = 0; i < lineItems.size(); i++) {
                LineItem currentItem = lineItems.get(i);

                // Row text is the 1-based index, the name and, when non-empty, the description in
                // brackets, e.g. "2. Rice (5 kg)"; getDescription() must not return null.
                String value = (i+1) + ". " + currentItem.getName() + (currentItem.getDescription().length() == 0 ? "" : (" (" + currentItem.getDescription() + ")"));
                startX = 30;

                int noOfLines = splitStringIntoLinesAndAdd(value, myPaint, canvas, pageWidth, startY, startX, extra_gaps_header_footer, value_line_height);
                noOfLinesLastRow = noOfLines;

                startX += 540;
                // Qty, price and amount are centred on the wrapped name: y = startY + 150 +
                // (n*30)/2 - 15, so a one-line name puts them on its line (startY + 150) and a
                // three-line name on its middle line (startY + 180). Price and amount are stored
                // in hundredths and printed divided by 100, e.g. 4550 as 45.5.
                canvas.drawText(String.valueOf(currentItem.getQty()), startX, startY + extra_gaps_header_footer + ((noOfLines * value_line_height) / 2) - (value_line_height / 2), myPaint);

                startX += 180;
                canvas.drawText(String.valueOf((double)currentItem.getPrice() / 100), startX, startY + extra_gaps_header_footer + ((noOfLines * value_line_height) / 2) - (value_line_height / 2), myPaint);

                startX += 180;
                canvas.drawText(String.valueOf((double)currentItem.getAmount() / 100), startX, startY + extra_gaps_header_footer + ((noOfLines * value_line_height) / 2) - (value_line_height / 2), myPaint);


                // The cursor moves down by the row's lines plus one blank line, so a two-line row
                // advances startY by 90.
                startY += (value_line_height * noOfLines) + value_line_height;

                // Page break is decided by the position of the row just drawn
                if(startY - (value_line_height * noOfLines) - value_line_height + extra_gaps_header_footer + ((noOfLines * value_line_height) / 2) - (value_line_height / 2) + extra_gaps_header_footer > pageHeight) {
                    // The test above undoes that advance, giving the drawn row's centred y plus
                    // another 150 of margin; e.g. a one-line row drawn from startY 1700 gives 1700
                    // + 150 + 0 + 150 = 2000 > 1920, so later rows start on a fresh page at y = 50
                    // + 150 = 200.
                    pdfDocument.finishPage(myPage);
                    myPage = pdfDocument.startPage(pageInfo);
                    canvas = myPage.getCanvas();
                    noOfLinesLastRow = 1;
                    startY = 50;
                }
            }

            // Check if next page needed
            if((startY + extra_gaps_header_footer +
                    ((noOfLinesLastRow * value_line_height) / 2) - (value_line_height / 2)) + extra_gaps_header_footer +
                    value_line_height > pageHeight) {
                // Moves the totals to a new page when the total line plus a 150 margin and one
                // more line would pass 1920; rows already drawn stay on the old page.
                pdfDocument.finishPage(myPage);
                myPage = pdfDocument.startPage(pageInfo);
                canvas = myPage.getCanvas();
                startY = 50;
                noOfLinesLastRow = 1;
            }

            startX = 50;
            int delta2 = 50;
            // Total amount and item count are drawn 50 and 80 below the centre position derived
            // from the cursor; the count is the number of line items, not the sum of quantities.
            canvas.drawText("மொத்த விலை - ₹. " +
                    (float)currentOrderModel.getTotal() / 100, maxProductTextSize, startY + extra_gaps_header_footer +
                            ((noOfLinesLastRow * value_line_height) / 2) - (value_line_height / 2) + delta2, myPaint);

            canvas.drawText("மொத்த எண் - " + currentOrderModel.getLineItems().size(),
                    maxNoTextSize, startY + extra_gaps_header_footer +
                            ((noOfLinesLastRow * value_line_height) / 2) - (value_line_height / 2) + delta2 + value_line_height, myPaint);

            try {
                // The address image comes from a fixed path in external storage; if it is missing,
                // decodeFile returns null, createScaledBitmap throws, and the catch below leaves
                // the PDF without this block.
                String imagePath = Environment.getExternalStorageDirectory().toString() + "/saved_images/Image-hw.jpg";
                Bitmap imageBitmap = BitmapFactory.decodeFile(imagePath);
                // Scaled to 980 x 800 without filtering, regardless of the source aspect ratio.
                imageBitmap = Bitmap.createScaledBitmap(imageBitmap, 980, 800, false);

                // Check if next page needed
                if((startY + extra_gaps_header_footer + ((noOfLinesLastRow * value_line_height) / 2) -
                        (value_line_height / 2) + delta2 + value_line_height) + 800 + delta2 > pageHeight) {
                    // A new page starts when the 800-high image plus a 50 margin would pass the
                    // page bottom; the label goes 50 and the image 100 below the item-count line.
                    pdfDocument.finishPage(myPage);
                    myPage = pdfDocument.startPage(pageInfo);
                    canvas = myPage.getCanvas();
                    startY = 50;
                    noOfLinesLastRow = 1;
                }

                canvas.drawText("அட்ரஸ் - ", startX, startY + extra_gaps_header_footer +
                        ((noOfLinesLastRow * value_line_height) / 2) - (value_line_height / 2) +
                        delta2 + value_line_height + delta2, myPaint);
                canvas.drawBitmap(imageBitmap, startX, startY + extra_gaps_header_footer +
                        ((noOfLinesLastRow * value_line_height) / 2) - (value_line_height / 2) +
                        delta2 + value_line_height + 100, null);
            } catch (Exception e) {
                Log.d("address_image_not_added", e.toString());
            }

            // The stored GPS address is split at ", " and printed one part per line, 30 apart;
            // nothing is drawn when the user has none.
            String google_address_line_0 = GlobalData.getInstance().getUser().getGoogle_address_line_0();
            if(google_address_line_0 != null) {
                String[] google_address_splits_0 = google_address_line_0.split(", ");

                // extraDeltaOfImage reserves 1000 below the totals for the image while the block
                // stays on the current page; after a page break the block starts near the top with
                // no such offset.
                boolean deltaOfImageNeeded = false;
                int extraDeltaOfImage = 1000;

                // Check if next page needed
                if((startY + extra_gaps_header_footer + ((noOfLinesLastRow * value_line_height) / 2) -
                        (value_line_height / 2) + delta2 + (value_line_height + extraDeltaOfImage + 100) + (google_address_splits_0.length * value_line_height)) > pageHeight) {
                    deltaOfImageNeeded = true;
                    pdfDocument.finishPage(myPage);
                    myPage = pdfDocument.startPage(pageInfo);
                    canvas = myPage.getCanvas();
                    startY = 50;
                    noOfLinesLastRow = 1;
                }

                canvas.drawText("அட்ரஸ் GPS - ", startX, startY + extra_gaps_header_footer +
                        ((noOfLinesLastRow * value_line_height) / 2) - (value_line_height / 2) +
                        delta2 + value_line_height + (!deltaOfImageNeeded ? extraDeltaOfImage : 0), myPaint);

                int extraDeltaOfText = 0;
                // Parts start 50 below the label, so on the same page the first part is at the
                // label's y + 50.
                for(String address_split: google_address_splits_0) {
                    canvas.drawText(address_split, startX, startY + extra_gaps_header_footer +
                            ((noOfLinesLastRow * value_line_height) / 2) - (value_line_height / 2) +
                            delta2 + value_line_height + extraDeltaOfText +
                            (!deltaOfImageNeeded ? extraDeltaOfImage + 50 : 50), myPaint);
                    extraDeltaOfText += value_line_height;
                }
            }

            // Each attached bitmap gets a page of its own, drawn at its native size at (50, 150)
            // under a caption at y = 50.
            for(int i = 0; i < onlyImageBitmaps.size(); i++) { // loop through the bitmaps and add them to a new page
                pdfDocument.finishPage(myPage);
                myPage = pdfDocument.startPage(pageInfo);
                canvas = myPage.getCanvas();
                startY = 50;

                canvas.drawText("சேர்க்கப்பட்ட பில் படங்கள்\n", 50, startY, myPaint);
                canvas.drawBitmap(onlyImageBitmaps.get(i), 50, startY + 100, null);
            }

            // The current page must be finished before writeTo, and the document is closed before
            // the file stream.
            pdfDocument.finishPage(myPage);
            pdfDocument.writeTo(fileOutputStream);
            pdfDocument.close();
            fileOutputStream.close();

            // The authority must match a FileProvider declared with the package name plus
            // ".provider"; otherwise getUriForFile throws and null is returned.
            pdf_uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", myFile);
        } catch (Exception e) {
            // Failures log only the stack-frame method names and leave pdf_uri null, so callers
            // must check the result before sharing it.
            StackTraceElement[] st = e.getStackTrace();
            for(int i = 0; i < st.length; i++) {
                Log.d("pdf_create_bug", st[i].getMethodName());
            }
        }

        return pdf_uri;
    }
}
