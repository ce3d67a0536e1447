/*
 * Shows a comic as full-screen pages and turns them with horizontal swipes. ImageRead finds the
 * page drawables for the current language by name through UtilR reflection and stores their ids in
 * mImageIds, and showImage puts one into the ImageSwitcher. The options menu opens sound and
 * language dialogs, and swiping past the last page opens a dialog that offers a restart or an
 * exit. Each dialog is removed before it is shown, so onCreateDialog rebuilds it with the checked
 * item taken from the intChoice fields. ImageRead must run before showImage, because showImage
 * indexes mImageIds.
 */
package jp.co.torrerex.android.comic_nose;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

public class ComicViewer extends Activity implements ViewSwitcher.ViewFactory {


    /**
     * These ids serve both as menu item ids and as dialog ids for showDialog and onCreateDialog;
     * MENU_LASTMENU is only a dialog id and is never added to the menu.
     */
    private static final int MENU_SOUND = Menu.FIRST;
    private static final int MENU_LANGUAGE = Menu.FIRST + 1;
    private static final int MENU_LASTMENU = Menu.FIRST + 2;

    private static final int LANGUAGE_JAPANESE = 0;
    private static final int LANGUAGE_ENGLISH = 1;

    private ArrayList<Integer> mImageIds;
    private ImageSwitcher mSwitcher;

    /**
     * X coordinate where the current touch went down; on ACTION_UP it is compared with the lift
     * point to pick the swipe direction.
     */
    private float imageX = 0;
    /**
     * Zero-based index into mImageIds; onTouchEvent clamps it to the range 0 to mPageMax - 1 after
     * each swipe.
     */
    private int mPageindex = 0;

    /**
     * Number of consecutive pages that ImageRead found, which equals mImageIds.size().
     */
    private int mPageMax = 0;

    private MediaPlayer mMediaPlayer;

    private int mSoundType = 1;  // 0:OFF, 1:page turn

    private int mLanguageType = LANGUAGE_JAPANESE;  // 0:japannes, 1:english

    /**
     * Indexes checked in each dialog's list; they outlive the rebuilt dialogs, so a dialog reopens
     * on the last pick.
     */
    private int intChoiceSound = 0;
    private int intChoiceLanguage = 0;
    private int intChoiceLastMenu = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトルを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ステータスバーを非表示にする
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 画面を消さない
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to come before setContentView, and setFactory has to come
        // before any image is set so the switcher can build its child views.
        setContentView(R.layout.main);

        mSwitcher = findViewById(R.id.ImageSwitcher01);
        mSwitcher.setFactory(this);
        ImageRead();
        mMediaPlayer = MediaPlayer.create(this, R.raw.page);
        
        showImage(mPageindex);
      
    }

    /**
     * The ImageSwitcher calls this through setFactory to build its child views; the black
     * background fills the bars that FIT_CENTER leaves around a page.
     */
    public View makeView() {
        ImageView i = new ImageView(this);
        i.setBackgroundColor(0xFF000000);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return i;
    }

    /**
     * This only stores the language; the caller must run ImageRead and showImage to load and draw
     * the other page set.
     */
    public void changeLanguage(int type) {
        mLanguageType = type;
    }

    /**
     * Builds names from a prefix and a zero-padded four-digit index, such as imagej0000,
     * imagej0001 and so on, and stops at the first missing name; if imagee0000 to imagee0011
     * exist, mPageMax becomes 12.
     */
    public void ImageRead() {
        String pref = "image";
        if (mLanguageType == LANGUAGE_JAPANESE) {
            pref += "j";  // japanes
        } else {
            pref += "e"; // english
        }

        mImageIds = new ArrayList<Integer>();
        R.drawable drobj = new R.drawable();
        int nMaxFieldID = UtilR.getFieldMax(drobj);
        mPageMax = 0;
        // The bound is the total count of drawable fields, so the scan can never run past them,
        // but in practice the first missing number ends it.
        for (int n = 0; n <= nMaxFieldID; n++) {
            String field = pref + String.format("%04d", n);
            int id = UtilR.getResourceID(drobj, field);
            // A gap in the numbering ends the scan, so pages after a missing number are never
            // loaded.
            if (id == UtilR.NO_ID) {
                // field (entry) not found
                break;
            }
            mImageIds.add(id);
            mPageMax++;
        }
        
    }

    /**
     * res is a page index, not a resource id; ArrayList.get throws if it is outside mImageIds.
     */
    public void showImage(int res) {
        mSwitcher.setImageResource(mImageIds.get(res));
    }

    /**
     * If the finger lifts to the right of where it went down, the previous page is shown; if it
     * lifts to the left, the next page is shown; if it lifts at the same x, nothing changes. For
     * example, down at 300 and up at 120 moves forward one page.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            imageX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() > imageX) {
                mPageindex--;
                mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
                mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_out));
            } else if (event.getX() < imageX) {
                mPageindex++;
                mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
            } else {
                return true;
            }
            // On the first page a backward swipe only resets the index to 0, with no redraw and no
            // sound. A forward swipe past the end opens the last-page dialog, pins the index to
            // the final page, and then redraws it.
            if(mPageindex < 0) {
                mPageindex = 0;
            } else {
                if(mPageindex >= mPageMax) {
                    // Removing the dialog first forces onCreateDialog to run again, so the list
                    // shows intChoiceLastMenu as checked.
                    removeDialog(MENU_LASTMENU);
                    showDialog(MENU_LASTMENU);
                    mPageindex = mPageMax - 1;
                }
                imageX = event.getX();
                showImage(mPageindex);
                // A value of 1 means the page-turn sound is on; start plays the clip loaded in
                // onCreate.
                if(mSoundType == 1) {
                    mMediaPlayer.start();
                }
            }
        }
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_SOUND, 0, R.string.menu_sound).setIcon(android.R.drawable.ic_lock_silent_mode_off);
        menu.add(0, MENU_LANGUAGE, 0, R.string.menu_language).setIcon(android.R.drawable.ic_menu_preferences);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {

            case MENU_SOUND:
                removeDialog(MENU_SOUND);
                showDialog(MENU_SOUND);
                break;

            case MENU_LANGUAGE:
                removeDialog(MENU_LANGUAGE);
                showDialog(MENU_LANGUAGE);
                break;

            default:
                // Returning false for any other item lets the normal menu handling go on.
                result = false;
        }
        return result;
    }

    /**
      * ダイアログの作成
      */
    @Override
    protected Dialog onCreateDialog(int id) {
        // An unknown id leaves this null.
        Dialog dialog = null;

        switch (id) {
            case MENU_SOUND:
                dialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.alert_dialog_sound_choice)
                    .setSingleChoiceItems(R.array.sound, intChoiceSound, 
                            new DialogInterface.OnClickListener() {                            
                        public void onClick(DialogInterface dialog, int whichButton) {
                            intChoiceSound = whichButton;
                        }
                      })
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {              
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Choice 0 turns the page sound on, choice 1 turns it off.
                        if (intChoiceSound == 0) {
                            mSoundType = 1;
                        } else if(intChoiceSound == 1) {
                            mSoundType = 0;
                        }
                        }
                     })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create();
                break;

            case MENU_LANGUAGE:
                dialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.alert_dialog_language_choice)
                    .setSingleChoiceItems(R.array.language, intChoiceLanguage,
                            new DialogInterface.OnClickListener() {                            
                        public void onClick(DialogInterface dialog, int whichButton) {
                            intChoiceLanguage = whichButton;
                        }
                }).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {              
                    // Any choice other than 0 or 1 returns without reloading. Otherwise the page
                    // list is rebuilt for the new prefix, and the same page index is drawn from
                    // the new set.
                    public void onClick(DialogInterface dialog, int whichButton) {
                          if(intChoiceLanguage == 0) {
                              changeLanguage(LANGUAGE_JAPANESE);
                          } else if(intChoiceLanguage == 1) {
                              changeLanguage(LANGUAGE_ENGLISH);
                          } else {
                              return;
                          }
                          ImageRead();
                          showImage(mPageindex);
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                    .create();
                break;
            case MENU_LASTMENU:
                dialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.last_menu_title)
                    .setSingleChoiceItems(R.array.lastMenu, intChoiceLastMenu,
                            new DialogInterface.OnClickListener() {                            
                        public void onClick(DialogInterface dialog, int whichButton) {
                            intChoiceLastMenu = whichButton;
                            }
                      })
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {              
                        // Choice 0 goes back to the first page and choice 1 closes the activity;
                        // any other choice, or Cancel, leaves the viewer on the last page.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (intChoiceLastMenu == 0) {
                                mPageindex = 0;
                                showImage(mPageindex);
                            } else if(intChoiceLastMenu == 1) {
                                finish();
                            }
                        }
                     })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create();
                break;
        }
        return dialog;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player that onCreate built, after the activity's own teardown.
        mMediaPlayer.release();
    }


}
