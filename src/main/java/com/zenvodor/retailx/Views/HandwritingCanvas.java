/*
 * Captures finger strokes on a view, draws them, and sends them through HandwritingSearchViewModel
 * for recognition 200 ms after the last stroke ends. Each stroke is kept in ink as x and y point
 * lists, and a deep copy of ink is pushed onto ink_stack when each stroke ends. Undo can then
 * restore an earlier state and redraw it from the stored points. Touches and undo cancel any
 * pending recognition before scheduling a new one. The view can also upload a bitmap of itself to
 * Firebase Storage and add the download URL to the current shop's handwriting addresses.
 */
package com.zenvodor.retailx.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.zenvodor.retailx.Helpers.MiscHelper;
import com.zenvodor.retailx.Helpers.ViewToImageHelper;
import com.zenvodor.retailx.Models.ShopModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.HandwritingSearchViewModel;

import java.util.ArrayList;
import java.util.List;

public class HandwritingCanvas extends View {

    private HandwritingSearchViewModel model;

    Paint paint = new Paint();
    Path path = new Path();

    Context ctx;
    /**
     * The stroke in progress: ACTION_DOWN creates all three lists, lifting the finger moves innerX
     * and innerY into outer along with an empty third list, and clearCanvas nulls them.
     */
    private List<List<Float>> outer = null;
    private List<Float> innerX = null;
    private List<Float> innerY = null;

    public interface OnHandwritingCanvasTouch{
        public void onCanvasTouch();

        public void newHWaddrAdded();
    }

    private HandwritingCanvas.OnHandwritingCanvasTouch onHandwritingCanvasTouch;

    /**
     * Strokes so far, each a list of x values, y values and an empty list, in the shape
     * model.search receives.
     */
    private List<List<List<Float>>> ink;
    /**
     * Snapshots of ink taken after each stroke and of the ink an undo restores; undo pops from here.
     */
    private List<List<List<List<Float>>>> ink_stack = new ArrayList<>();

    /**
     * onDraw reads forceClear and draw_from_ink once and resets them, so each affects only the
     * next frame; to_recognize decides whether a lift or an undo schedules a search.
     */
    private boolean forceClear;
    private boolean to_recognize = true;
    private boolean draw_from_ink = false;

    /**
     * handler_local runs the delayed recognition and handler is given to the search; both are
     * emptied on every touch and undo, so nothing queued on either by an earlier gesture still
     * runs.
     */
    Handler handler = new Handler();
    Handler handler_local = new Handler();

    /**
     * Reads the ink field when it runs rather than when it is posted, so after an undo it searches
     * the restored ink.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            model.search(ink, ctx, handler);
        }
    };

    /**
     * The only constructor; the model must not be null, because the delayed runnable calls it.
     */
    public HandwritingCanvas(Context context, @Nullable AttributeSet attrs, HandwritingSearchViewModel model) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.YELLOW);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        ctx = context;
        ink = new ArrayList<>();
        this.model = model;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(forceClear){
            canvas.drawColor(Color.TRANSPARENT);
            forceClear = false;
        }
        else if(draw_from_ink){
            canvas.drawColor(Color.TRANSPARENT);
            path = new Path();
            drawInkOnCanvas(ink, canvas);
            draw_from_ink = false;
        }
        else{
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        handler_local.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);


        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(eventX, eventY);

                outer = new ArrayList<>();
                innerX = new ArrayList<>();
                innerY = new ArrayList<>();

                innerX.add(eventX);
                innerY.add(eventY);

                return true;
            // The null checks cover a move that arrives after clearCanvas without a fresh
            // ACTION_DOWN.
            case MotionEvent.ACTION_MOVE:
                path.lineTo(eventX, eventY);
                if(innerX != null) innerX.add(eventX);
                if(innerY != null) innerY.add(eventY);
                break;
            case MotionEvent.ACTION_UP:
                onHandwritingCanvasTouch.onCanvasTouch();
                if(outer != null){
                    // A stroke of fewer than 8 points, such as a tap with one down point and a
                    // move or two, gets a circle of radius 10 at the lift point so it stays
                    // visible; the circle exists only in path, not in ink, so a redraw from ink
                    // after undo leaves it out.
                    if(innerX.size() < 8){
                        path.addCircle(eventX, eventY, 10, Path.Direction.CW);
                    }

                    outer.add(innerX);
                    outer.add(innerY);
                    outer.add(new ArrayList<>());
                }

                ink.add(outer);

                // Taking a snapshot after every lift keeps the top of the stack equal to the
                // current ink, which the undo logic depends on.
                pushToInkStack(ink);

                if(to_recognize)
                    handler_local.postDelayed(runnable, 200);
                break;
            default:
                // Other actions, such as cancel, are not consumed and trigger no redraw, although
                // pending recognition was already cancelled above.
                return false;
        }

        // Schedules a repaint.
        invalidate();
        return true;
    }

    public void setOnHandwritingCanvasTouch(HandwritingCanvas.OnHandwritingCanvasTouch onHandwritingCanvasTouch) {
        this.onHandwritingCanvasTouch = onHandwritingCanvasTouch;
    }

    /**
     * Leaves ink_stack untouched, so earlier snapshots survive a clear unless clearInkStack is
     * also called; forceClear makes the next frame draw nothing.
     */
    public void clearCanvas(){
        forceClear = true;

        path = new Path();
        invalidate();

        outer = null;
        innerX = null;
        innerY = null;

        ink = new ArrayList<>();
    }

    public void setTo_recognize(boolean to_recognize){
        this.to_recognize = to_recognize;
    }

    /**
     * Uploads a bitmap of this view to a new file under the user's id, then appends its download
     * URL to the shop's handwriting addresses and saves the shop.
     */
    public void saveCanvasAddress(){

        // user and shop are read before the upload starts, so the completion callback updates this
        // shop object even if GlobalData changes in the meantime.
        UserModel user = GlobalData.getInstance().getUser();
        ShopModel shop = GlobalData.getInstance().getShop();

        StorageReference ref = FirestoreInstanceForUse.getInstance().getStorageRef().child("/addressImages/"+user.getId()+"_"+MiscHelper.uniqueId()+".jpg");
        UploadTask uploadTask;
        Bitmap canvas_bitmap = ViewToImageHelper.setViewToBitmapImage(this);
        uploadTask = ViewToImageHelper.SaveImage(canvas_bitmap, ref);
        // SaveImage can return null, in which case nothing is uploaded and the shop is left
        // unchanged.
        if(uploadTask != null){
            // A failed upload fails the chain, so no download URL is requested and the complete
            // listener, which only acts on success, adds nothing.
            uploadTask.continueWithTask(task -> {
                if (!task.isSuccessful()) {
                    Log.d("file_upload", "err");
                    throw task.getException();
                }

                return ref.getDownloadUrl();
            })
            .addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        // After the image is uploaded to firebase, get it's downloadable url
                        Uri downloadUri = task.getResult();

                        if(downloadUri != null){
                            if(shop.getHandwriting_addresses() == null){
                                shop.setHandwriting_addresses(new ArrayList<>());
                            }

                            shop.getHandwriting_addresses().add(downloadUri.toString());
                            Log.d("file_upload", downloadUri.toString());

                            // set writes the whole local shop object to its document, so the
                            // stored fields are replaced by this copy's values.
                            FirestoreInstanceForUse.getInstance().getShopRef().document(shop.getId()).set(shop);

                            // This flag is cleared only on the success path that has a download
                            // URL; a failure leaves it as it was.
                            GlobalData.getInstance().setIs_address_image_loading(false);

                            if(onHandwritingCanvasTouch != null){
                                onHandwritingCanvasTouch.newHWaddrAdded();
                            }


                        }
                    }
                }
            });
        }

    }

    public void clearInkStack(){
        ink_stack = new ArrayList<>();
    }

    /**
     * Example: after strokes a, b and c the stack holds [a], [a,b] and [a,b,c], and ink has 3
     * strokes. The pop returns [a,b,c], whose size matches, so a second pop gives [a,b]; that
     * becomes ink and is pushed back, leaving [a] and [a,b]. The next undo gives [a]. The undo
     * after that pops [a], matches, pops again to null, clears the canvas and returns 0. A return
     * of 1 means an earlier state was restored.
     */
    public int undoAndSetPixelsFromInkStack(){
        handler_local.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);

        List<List<List<Float>>> ink_copy = popFromInkStack();

        if(ink_copy != null){
            // The top snapshot is normally the current ink itself, so an equal stroke count means
            // it is skipped to reach the state one stroke earlier.
            if(ink.size() == ink_copy.size()){
                ink_copy = popFromInkStack();
            }

            if(ink_copy != null){
                ink = ink_copy;
                // Pushing the restored state back keeps the stack top equal to ink, which the size
                // check above relies on at the next undo.
                pushToInkStack(ink);
                draw_from_ink = true;
                invalidate();
                if(to_recognize)
                    handler_local.postDelayed(runnable, 200);
                return 1;
            }
            else{
                clearCanvas();
                return 0;
            }
        }
        else{
            clearCanvas();
            return 0;
        }
    }

    /**
     * Copies deeply, so later strokes or an undo that replaces ink never change a stored snapshot;
     * each stroke's third list is stored empty whatever it held. If a stroke has fewer than two
     * lists, or fewer y values than x values, the exception is logged and no snapshot is pushed.
     */
    private void pushToInkStack(List<List<List<Float>>> ink){
        try{
            List<List<List<Float>>> copy_ink = new ArrayList<>();
            for(List<List<Float>> stroke : ink){
                List<Float> x_points = new ArrayList<>();
                List<Float> y_points = new ArrayList<>();
                List<Float> stroke_x = stroke.get(0);
                List<Float> stroke_y = stroke.get(1);

                for(int i=0; i<stroke_x.size(); i++){
                    x_points.add(stroke_x.get(i));
                    y_points.add(stroke_y.get(i));
                }

                List<List<Float>> copy_stroke = new ArrayList<>();
                copy_stroke.add(x_points);
                copy_stroke.add(y_points);
                copy_stroke.add(new ArrayList<>());

                copy_ink.add(copy_stroke);
            }
            ink_stack.add(copy_ink);
        }
        catch (Exception e){
            Log.d("hw_undo", e.toString());
        }
    }

    /**
     * Returns null on an empty stack, which undo treats as nothing left to restore, so it clears
     * the canvas.
     */
    private List<List<List<Float>>> popFromInkStack(){
        if(ink_stack.size() == 0)
            return null;

        List<List<List<Float>>> returning_ink = ink_stack.get(ink_stack.size()-1);
        ink_stack.remove(ink_stack.size()-1);
        return returning_ink;
    }

    /**
     * Rebuilds path point by point: the first point of each stroke only moves the pen, so separate
     * strokes are not joined. The rebuilt path is kept, so later frames keep showing the restored
     * strokes. A malformed stroke is logged and skipped without stopping the rest.
     */
    private void drawInkOnCanvas(List<List<List<Float>>> ink, Canvas canvas){
        for(List<List<Float>> stroke : ink){
            try{
                List<Float> x_points = stroke.get(0);
                List<Float> y_points = stroke.get(1);

                for(int i=0; i<x_points.size(); i++){
                    if(i > 0){
                        path.lineTo(x_points.get(i), y_points.get(i));
                    }
                    canvas.drawPath(path, paint);
                    path.moveTo(x_points.get(i), y_points.get(i));
                }
            }
            catch (Exception e){
                Log.d("hw_err", e.toString());
            }
        }
    }
}
