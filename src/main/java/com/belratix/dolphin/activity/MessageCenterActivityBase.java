/*
 * Message center screen: a ListView driven by MessageCenterActivityAdapter, plus back and close
 * buttons and an optional promotion bar. All instances share one static MessageSources, which
 * messageSources() creates and fetches on first use, and the static unread and new-message queries
 * read that same object. refresh refetches the sources, updates the promotion bar and the back
 * button, and reloads the adapter. It runs on create, on resume and on every game data update.
 * onCreate must build the adapter before calling reset, because refresh calls reloadData on it.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.base.promotion.view.PromotionBarView;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.controllers.helpers.MessageSources;
import com.belratix.dolphin.view.ReceivedGiftRowView;

public class MessageCenterActivityBase extends S8Activity implements ReceivedGiftRowView.PageSource, PostGameDataUpdateDelegate, Refreshable {
  
  private MessageCenterActivityAdapter mainViewAdapter;
  private ListView mainView;
  public int onBackEnterAnimation;
  public int onBackExitAnimation;
  private static MessageSources messageSources = null;
  private ImageButton backButton;
  private ImageButton closeButton;
  protected PromotionBarView promotionBarView;
  
  /**
   * Creates the shared sources lazily and fetches once on creation; later callers get the same
   * object, which is refetched only through fetchAll or refresh.
   */
  protected static MessageSources messageSources() {
    if (messageSources == null) {
      messageSources = new MessageSources();
      messageSources.fetchAll();
    }
    return messageSources;
  }
  
  private void reset() {
    refresh();
  }
  
  public static void fetchAll() {
    messageSources().fetchAll();
  }
  
  public void onBackPressed() {
    goBack(null);
  }
  
  public void goBack(View sender) {
    AppBase.jumpToPage("MainMenuActivity", this.onBackEnterAnimation, this.onBackExitAnimation, 0);
  }
  


  public static boolean hasNewMessages() {
    return messageSources().hasNewMessages();
  }
  
  public static int unreadNewsCount()
  {
    return messageSources().unreadNewsCount();
  }
  
  public static int unreadGiftNewsCount()
  {
    return messageSources().unreadGiftNewsCount();
  }
  
  public int newMessagesCount() {
    return messageSources().newMessagesCount();
  }
  
  public void refresh() {
    messageSources().fetchAll();
    
    if (this.promotionBarView != null) {
      this.promotionBarView.location = "MessageCenterViewController";
      this.promotionBarView.refresh();
    }
    if (this.backButton != null) {
      // INVISIBLE keeps the button's space in the layout. For example, an onBackEnterAnimation of
      // 0 hides it, while a flip_show id shows it.
      this.backButton.setVisibility(this.onBackEnterAnimation == 0 ? View.INVISIBLE : View.VISIBLE);
    }
    this.mainViewAdapter.reloadData();
  }
  
  public void playTabSound() { AppBase.instance().playTapSound(); }
  
  public void dismissed(View sender) {
    AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
  }
  
  public String pageNameToReturn(View sender, ReceivedGiftRowView.ActionType actionType) {
    if (actionType == ReceivedGiftRowView.ActionType.Use) {
      // For the Use action the flags are checked in order: restaurant, bakery, treasure,
      // nightclub, then fashion. Any of them returns to the message center; otherwise the game
      // page is returned. Every other action returns to the message center.
      return AppBase.RESTAURANT_STORY() ? "MessageCenterActivity" : AppBase.BAKERY_STORY() ? "MessageCenterActivity" : AppBase.TREASURE_STORY() ? "MessageCenterActivity" : AppBase.NIGHTCLUB_STORY() ? "MessageCenterActivity" : AppBase.FASHION_STORY() ? "MessageCenterActivity" : "GameActivity";
    }
    return "MessageCenterActivity";
  }
  
  public void gameDataDidUpdate(String updatedDataName) { refresh(); }
  
  public int getLayout()
  {
    return R.layout.message_center_activity;
  }
  
  public void onCreate()
  {
    super.onCreate();
    setContentView(getLayout());
    this.mainViewAdapter = new MessageCenterActivityAdapter(this);
    this.mainView = ((ListView)findViewById(R.id.main_view));
    this.mainView.setAdapter(this.mainViewAdapter);
    this.backButton = ((ImageButton)findViewById(R.id.back_button));
    // The layout may omit the back button, but the close button is dereferenced without a check.
    if (this.backButton != null) {
      this.backButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          MessageCenterActivityBase.this.goBack(v);
        }
      });
    }
    this.closeButton = ((ImageButton)findViewById(R.id.close_button));
    this.closeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        MessageCenterActivityBase.this.dismissed(v);
      }
    });
    this.promotionBarView = ((PromotionBarView)findViewById(ResourceHelper.getId("promotion_bar_view")));
    reset();
  }
  

  protected void onResume()
  {
    super.onResume();
    refresh();
    // Runs after the refresh on each resume, so news fetched by that refresh is also cleared from
    // the unread count.
    messageSources().resetUnreadNewsCount();
  }
  
  protected void onPause()
  {
    super.onPause();
  }
  
  public View getViewExtra(int section,int row,View convertView,ViewGroup parent,MessageSources mess)
  {
    // Hook for adapter sections 4 to 6. It returns null here, so subclasses supply the attack,
    // defend and hitlist rows.
    return null;
  }
}
