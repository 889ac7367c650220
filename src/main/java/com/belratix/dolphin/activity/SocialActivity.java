/*
 * Hosts a tabbed social screen that swaps one of three list views (neighbor list, karma board,
 * invite-friend list) into a container, and shows the player's account name when one is set.
 * Inviting by account name or accepting a group invite first needs both an account name and a user
 * name. If either is missing, the matching name dialog opens, the request waits in
 * pendingAccountName or pendingProfileId, and dialogDidClose replays it once the name exists.
 * Accepting an invite updates GameContext locally by queueing a change event and moving the
 * inviter into groupMembers. Sending invites, rejecting invites and removing members go through
 * StormApi callbacks that show the server's dialog and refresh whichever activity is current.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserAchievement;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.ChangeAccountNameDialogView;
import com.belratix.dolphin.view.ChangeUserNameDialogView;
import com.belratix.dolphin.view.FriendListView;
import com.belratix.dolphin.view.KarmaBoardView;
import com.belratix.dolphin.view.NeighborListView;

import java.util.ArrayList;
import java.util.Iterator;

public class SocialActivity extends S8Activity implements DialogView.Delegate {
	public static final String NEIGHBORLIST = "neighborList";
	public static final String KARMABOARD = "karmaBoard";
	public static final String INVITEFRIEND = "inviteFriend";
	/**
	 * Section that onCreate opens through jumpToSection; each load*View method overwrites it, and
	 * any value other than NEIGHBORLIST or INVITEFRIEND, including null, opens the karma board.
	 */
	public String currentSection;
	/**
	 * These two flags are set when a name dialog is opened for this activity and cleared at the
	 * start of every invite or accept attempt; dialogDidClose reads them to decide whether to
	 * replay the pending request.
	 */
	protected boolean isChangingUserName;
	protected boolean isChangingAccountName;
	/**
	 * Requests parked while a name dialog is open; at most one of each is kept, and a later call
	 * overwrites it.
	 */
	protected String pendingProfileId;
	protected String pendingAccountName;
	
	protected ViewGroup xibContainer;
	protected ArrayList<Object> socialList;
	protected Button karmaBoardButton;
    protected Button myNeighborsButton;
    protected Button inviteFriendsButton;
	/**
	 * The tab view currently inside xibContainer; refresh() forwards to it, and it stays null
	 * until the first load*View call.
	 */
	protected Refreshable currentView;
    
    protected View storm8IDView;
    protected TextView storm8IDLabel;
	
	/**
	 * goBack resolves this page name through CallCenter and plays the two animations below on the
	 * way out.
	 */
	public String onBackPageName = "MainMenuActivity";
	public int onBackEnterAnimation = R.anim.flip_show;
	public int onBackExitAnimation = R.anim.flip_hide;

	@Override
	protected void onCreate() {
		super.onCreate();
		
      setContentView(R.layout.social_activity);
      xibContainer = (ViewGroup) findViewById(R.id.xib_container);
      
      karmaBoardButton = (Button) findViewById(R.id.karma_board_button);
      myNeighborsButton = (Button) findViewById(R.id.my_neighbors_button);
      inviteFriendsButton = (Button) findViewById(R.id.invite_friends_button);
      
      // Looked up by name rather than by a generated id, and refresh null-checks the view, so a
      // layout without it works; when the view exists the label is assumed to exist too.
      storm8IDView = findViewById(ResourceHelper.getId("storm8IDView"));
      storm8IDLabel = (TextView) findViewById(ResourceHelper.getId("storm8IDLabel"));
      
      // currentView is still null here, so this call only sets up the account-name label;
      // jumpToSection then builds the tab view and refreshes it.
      refresh();
      jumpToSection(currentSection);
	}

      @Override
      public void refresh()
      {
         if( currentView != null ) {
            currentView.refresh();
         }
         
         // The label is shown only when userInfo exists and accountName is non-empty; otherwise
         // INVISIBLE hides it but keeps its layout space.
         if( (GameContext.instance().userInfo != null) && (GameContext.instance().userInfo.accountName != null) && (GameContext.instance().userInfo.accountName.length() > 0) ) {
            if (storm8IDView != null) {
               storm8IDView.setVisibility( View.VISIBLE );
               storm8IDLabel.setText( GameContext.instance().userInfo.accountName );
            }
         } else {
           if (storm8IDView != null) {
              storm8IDView.setVisibility( View.INVISIBLE );
           }
         }
      }
      
      /**
       * activity may be null for static callers; the dialog still opens, but no flag is set, so
       * dialogDidClose will not replay anything.
       */
      public static void loadUserNameView(SocialActivity activity) {
         if (activity != null) {
            activity.isChangingUserName = true;
         }
         ChangeUserNameDialogView theDialog = new ChangeUserNameDialogView(AppBase.instance().currentActivity(), activity);
         ViewUtil.showOverlay(theDialog);
      }
      
      public static void loadAccountNameView(SocialActivity activity) {
         if (activity != null) {
            activity.isChangingAccountName = true;
         }
         // Unlike the user-name dialog, this one is not given the SocialActivity, and it is opened
         // through setAccountName rather than ViewUtil.showOverlay.
         ChangeAccountNameDialogView theDialog = new ChangeAccountNameDialogView(AppBase.instance().currentActivity());
         theDialog.setAccountName();
      }
      
      // check the names...if we don't have them set, set them up now. If we have both names, then return true.
      private static boolean checkAllNames(SocialActivity caller) {
         GameContext gc = GameContext.instance();
         UserInfo ui = gc.userInfo;
         boolean rv = false;
         
         // The account name is checked first, so with both names missing only the account dialog
         // opens; the user-name dialog comes on the next check, for example from dialogDidClose.
         // userInfo must be non-null.
         if ( (ui.accountName == null) || (ui.accountName.length() == 0) ) {
            loadAccountNameView(caller);
         } else if ( (ui.name == null) || (ui.name.length() == 0) ) {
            loadUserNameView(caller);
         } else rv = true;
         
         return rv;
      }

   /**
    * An empty profileId does nothing, and profileId must be non-null. The change event is queued
    * with gc.now() whether or not a matching invite is found locally.
    */
   static void callAcceptGroupInviteApi(String profileId) {
      if( profileId.length() > 0 ) {
         GameContext gc = GameContext.instance();
         ChangeEvent.AcceptGroupInvite changeEvent = new ChangeEvent.AcceptGroupInvite();
         changeEvent.time = gc.now();
         changeEvent.profileId = profileId;
         gc.addChangeEvent(changeEvent);
         
         // Only the first inviter whose profileId matches is moved. The remove during iteration is
         // followed at once by break, so the iterator is never advanced after the list changes.
         Iterator<Object> iter = gc.groupInvites.iterator();
         while (iter.hasNext()) {
            StormHashMap inviter = (StormHashMap) iter.next();
            if (!inviter.getString("profileId").equals(profileId)) {
               continue;
            }
            
            if (gc.groupMembers == null) {
               gc.groupMembers = new ArrayList<StormHashMap>();
            }
            gc.groupMembers.add(inviter);
            gc.groupInvites.remove(inviter);
            // The new member is marked as able to receive gifts, and groupSize grows by one to
            // match the added member.
            inviter.put("canSendGift", true);
            ++gc.userInfo.groupSize;
            
            QuestManager.instance().haveNeighbors();
            UserAchievement.increaseRankIfNeeded(20, true, true);
            break;
         }
         
         //Friend added, Update both Message Center and Mailbox
         S8Activity currentActivity = (S8Activity) AppBase.instance().currentActivity();
         if (currentActivity instanceof MessageCenterActivity) {
            MessageCenterActivity mcActivity = (MessageCenterActivity) currentActivity;
            mcActivity.refresh();
         } else if (currentActivity instanceof SocialActivity) {
            SocialActivity mailboxActivity = ((SocialActivity)currentActivity);
            if (mailboxActivity.xibContainer != null) {
               // The first child is the tab view placed by a load*View method, which is a
               // Refreshable; the activity's own refresh below then updates the label too.
               Refreshable ref = (Refreshable) mailboxActivity.xibContainer.getChildAt(0);
               ref.refresh();
            }
            mailboxActivity.refresh();
         }

      }      
   }
   
   /**
    * Null or empty names send nothing. The processing indicator stays on until the callback clears
    * it, then the response is handled.
    */
   static void callInviteWithAccountNameApi(String accountName) {
      if( (accountName != null) && (accountName.length() > 0) ) {
         ViewUtil.setProcessing(true);
         StormApi.instance().inviteWithAccountName(accountName, new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap callResult) {
               ViewUtil.setProcessing(false);
               receiveSendAccountInviteResponse(callResult);
            }                             
         });
      }
   }
       
       /**
        * The View argument lets this be wired as a click handler; it is ignored. The old tab view
        * is removed, and only this tab's button gets the selected drawable. The karma board button
        * may be absent from the layout, which is why it alone is null-checked.
        */
       public void loadInviteFriendView(View v) 
       {
       	currentSection = INVITEFRIEND;

           FriendListView friendlistView = new FriendListView(this);
           xibContainer.removeAllViews();
           xibContainer.addView(friendlistView);
           if (karmaBoardButton != null) {
              karmaBoardButton.setBackgroundResource(R.drawable.dialog_tab_karma_board);
           }
           myNeighborsButton.setBackgroundResource(R.drawable.dialog_tab_my_neighbors);
           inviteFriendsButton.setBackgroundResource(R.drawable.dialog_tab_invite_friends_selected);

           currentView = friendlistView;
           currentView.refresh();
           
           System.gc();
       }
       
       /**
        * Same steps as loadInviteFriendView, with the neighbor tab shown as selected.
        */
       public void loadNeighborListView(View v)
       {
       	currentSection = NEIGHBORLIST;
           
           NeighborListView neighborView = new NeighborListView(this);
           xibContainer.removeAllViews();
           xibContainer.addView(neighborView);
           if (karmaBoardButton != null) {
              karmaBoardButton.setBackgroundResource(R.drawable.dialog_tab_karma_board);
          }
           myNeighborsButton.setBackgroundResource(R.drawable.dialog_tab_my_neighbors_selected);
           inviteFriendsButton.setBackgroundResource(R.drawable.dialog_tab_invite_friends);

           currentView = neighborView;
           currentView.refresh();
           
           System.gc();
       }
       
       /**
        * Same steps as loadInviteFriendView, with the karma board tab shown as selected when its
        * button exists.
        */
       public void loadKarmaBoardView(View v)
       {
       	currentSection = KARMABOARD;
              
           KarmaBoardView karmaView = new KarmaBoardView(this);
           xibContainer.removeAllViews();
           xibContainer.addView(karmaView);
           if (karmaBoardButton != null) {
              karmaBoardButton.setBackgroundResource(R.drawable.dialog_tab_karma_board_selected);
          }
           myNeighborsButton.setBackgroundResource(R.drawable.dialog_tab_my_neighbors);
           inviteFriendsButton.setBackgroundResource(R.drawable.dialog_tab_invite_friends);

           currentView = karmaView;
           currentView.refresh();
           
           System.gc();
       }
	
	@Override
	public void onBackPressed() {
      // Open overlays get the back press first; the page changes only if none handled it.
      final boolean isHandled = ViewUtil.handleBackPressed();
      if ( ! isHandled ) {
         goBack(null);
      }
	}
	
	public void goBack(View button) {
		AppBase.instance().playTapSound(); //play tap sound

		// For example, in the tutorial with marketAllowed true the condition is false || false, so
		// back only plays the tap sound and stays here.
		if(! TutorialParser.instance().isUserInTutorial() || ! TutorialParser.instance().marketAllowed()) {
			Intent jumpTo = CallCenter.getActivityIntent(this, onBackPageName);
			transitToActivity(jumpTo, onBackEnterAnimation, onBackExitAnimation, AppBase.menuFlipOverSound);
		}
	}
	
   /**
    * success gates only the quest update. The dialog, the refresh of the current activity (which
    * need not be a SocialActivity) and the achievement check happen on every response.
    */
   private static void receiveSendAccountInviteResponse( StormHashMap callResult ) {
      boolean success = callResult.getBoolean("success");
      if (success) {
         QuestManager.instance().inviteNeighbor();
      }
      
      S8Activity currentActivity = (S8Activity) AppBase.instance().currentActivity();
      DialogManager.instance().showDialog(currentActivity, callResult);
      currentActivity.refresh();
      GameContext.instance().userAchievements().checkForServerUpdate( true );
   }
   
   /**
    * Shared by rejectInvite and removeGroupMember. It clears the processing indicator itself,
    * since their callbacks do not.
    */
   private static void receiveProcessInviteResponse( StormHashMap callResult ) {
      S8Activity activity = (S8Activity) AppBase.instance().currentActivity();
      ViewUtil.setProcessing( false );
      DialogManager.instance().showDialog( activity, callResult );
      activity.refresh();
      GameContext.instance().userAchievements().checkForServerUpdate( true );
   }
   
   /**
    * socialActivity must be non-null, because its fields are written before any check. If both
    * names already exist the invite is sent at once and the pending name is cleared; otherwise it
    * waits for dialogDidClose.
    */
   public static void invite(SocialActivity socialActivity, String accountName) {
      socialActivity.pendingAccountName = accountName;
      socialActivity.isChangingUserName = false;
      socialActivity.isChangingAccountName = false;
      
      if( checkAllNames(socialActivity) ) {
         callInviteWithAccountNameApi(accountName);
         if (socialActivity != null) {
            socialActivity.pendingAccountName = null;
         }
      }
   }
   
   public void invite(String accountName) {
      invite(this, accountName);
   }
   
   /**
    * This overload does not set pendingProfileId; the instance overload below does that before
    * calling it. A null socialActivity is tolerated here.
    */
   public static void acceptInvite(SocialActivity socialActivity, String profileId) {
      if ( checkAllNames(socialActivity) ) {
         callAcceptGroupInviteApi(profileId);
         if (socialActivity != null) {
            socialActivity.pendingProfileId = null;
         }
      }
   }
   
   public void acceptInvite(String profileId) {
      pendingProfileId = profileId;
      isChangingUserName = false;
      isChangingAccountName = false;
      acceptInvite(this, profileId);
   }
   
   /**
    * The request is started before the processing indicator is switched on.
    * receiveProcessInviteResponse switches it off when the server answers.
    */
   public static void rejectInvite(SocialActivity socialActivity, String profileId) {
      StormApi.instance().rejectGroupInvite(profileId, new StormApiRequestDelegate() {
         public void apiCalledWithResult(StormHashMap callResult) {
            receiveProcessInviteResponse(callResult);
         }
      });
      
      ViewUtil.setProcessing(true);
   }
   
   public void rejectInvite(String profileId) {
      rejectInvite(this, profileId);
   }
   
   /**
    * Leaves this screen for GameActivity first, then opens the given profile's board.
    */
   public void visit(String profileId) {
      dismissed(null);
      CallCenter.getGameActivity().gotoFriendsBoard(profileId);
   }
   
   public void removeGroupMember(String profileId) {
      StormApi.instance().removeGroupMember(profileId, new StormApiRequestDelegate() {
         public void apiCalledWithResult(StormHashMap callResult) {
            receiveProcessInviteResponse(callResult);
         }
      });

      ViewUtil.setProcessing(true);
   }
   
   public void dismissed( View button ) {
      AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
   }

   @Override
   public void jumpToSection(String section) {
      // Comparing from the constant side makes a null section fall through to the karma board.
      if (NEIGHBORLIST.equals(section)) {
        loadNeighborListView(null);
     } else if (INVITEFRIEND.equals(section)) {
        loadInviteFriendView(null);
     } else { // default to karma board
        loadKarmaBoardView(null);
     }
   }   

   @Override
   public void dialogDidClose(View sender) {
      GameContext gcontext = GameContext.instance();
      
      // Example with both names missing: the account dialog opens; once it closes with a name, the
      // flags clear and checkAllNames opens the user-name dialog, which sets isChangingUserName
      // again. When that dialog closes with a name, the second branch finds both names and sends
      // the pending accept, then the pending invite.
      if (isChangingAccountName && (gcontext.userInfo.accountName != null) && (gcontext.userInfo.accountName.length() > 0) ) {
         isChangingUserName = false;
         isChangingAccountName = false;
         
         if ( checkAllNames(this) ) {
            if( pendingProfileId != null ) {
               callAcceptGroupInviteApi(pendingProfileId);
               pendingProfileId = null;
            }
            if( pendingAccountName != null ) {
               callInviteWithAccountNameApi(pendingAccountName);
               pendingAccountName = null;
            }
         }
      } else if (isChangingUserName && (gcontext.userInfo.name != null) && (gcontext.userInfo.name.length() > 0) ) {
         isChangingUserName = false;
         isChangingAccountName = false;
         if ( checkAllNames(this) ) {
            if( pendingProfileId != null ) {
               callAcceptGroupInviteApi(pendingProfileId);
               pendingProfileId = null;
            }
            if( pendingAccountName != null ) {
               callInviteWithAccountNameApi(pendingAccountName);
               pendingAccountName = null;
            }
         }
      } else {
         // The dialog closed without providing the name it was opened for, or it was some other
         // dialog, so both parked requests are dropped.
         isChangingUserName = false;
         isChangingAccountName = false;
         pendingAccountName = null;
         pendingProfileId = null;
      }
   }
}
