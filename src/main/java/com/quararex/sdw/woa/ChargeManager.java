/*
 * Keeps a static stack of charge pages keyed by integer request codes, and opens, replaces, pops
 * and closes them. show first unwinds the stack to any page with the same code and drops that page
 * too. It then builds a fresh page through createPage, pushes it and displays it. popView treats
 * removing the last page as a logout by setting loggedOut. The stack is created lazily on the
 * first push and is shared by all callers.
 */
package com.quararex.sdw.woa;

import android.app.Activity;

import com.quararex.sdw.woa.callback.CallBack;

import java.util.Iterator;
import java.util.Stack;

public class ChargeManager {
  public static boolean loggedOut = false;

  /**
   * Holds BaseView instances; it stays null until the first push, which is why every reader checks
   * for null.
   */
  private static Stack uiStack;

  public static int getViewCount() {
    return uiStack != null ? uiStack.size() : 0;
  }

  /**
   * Searches from the bottom of the stack for the first page with the code, then removes every
   * page above it while leaving the match itself in place.
   */
  private static BaseView popTo(int requestCode) {
    BaseView ui = null;
    if (uiStack != null) {
      for (Iterator iter = uiStack.iterator(); iter.hasNext();) {
        ui = (BaseView) iter.next();
        if (ui.getRequestCode() == requestCode) {
          break;
        }
        // Clearing ui on each miss makes the method return null when no page matches, even after
        // the loop runs to the end.
        ui = null;
      }
    }
    if (ui != null) {
      LogUtil.debug("UIManager", "ui : " + ui.getRequestCode());
      int index = uiStack.indexOf(ui);
      for (int i = uiStack.size() - 1; i > index; i--) {
        uiStack.removeElementAt(i);
      }
      LogUtil.debug("UIManager", "uiStack.size() : " + uiStack.size());
    }
    return ui;
  }

  public static void show(int requestCode, Activity activity, CallBack listener) {
    show(requestCode, activity, listener, null);
  }
  /**
   * With stack [6, 7, 8], show(7) trims to [6, 7], pops the old 7, then pushes a new 7 to give [6,
   * 7]. For a code createPage does not know, the pages are still removed but nothing is pushed.
   */
  public static void show(int requestCode, Activity activity, CallBack listener, Object data) {
    BaseView ui = popTo(requestCode);
    if (ui != null) {
      uiStack.pop();
    }

    ui = createPage(requestCode, activity, listener, data);

    if (ui != null) {
    	ui.setRequestCode(requestCode);
      push(ui);
      ui.show2();
    }
  }

  private static void push(BaseView ui) {
    if (uiStack == null) {
      uiStack = new Stack();
    }
    uiStack.push(ui);
  }

  /**
   * With two or more pages it removes the top and returns the new top. With exactly one it empties
   * the stack, sets loggedOut and returns null. With none it returns null and changes nothing.
   */
  public static BaseView popView() {
    // popping the last page counts as a logout
    if (uiStack != null && uiStack.size() == 1) {
      uiStack.pop();
      loggedOut = true;
      return null;
    }

    if (uiStack != null && uiStack.size() > 1) {
      uiStack.pop();
      return (BaseView) uiStack.peek();

    }
    return null;
  }

  /**
   * Maps each supported request code to a new page; codes 22 and 34 both build SndaChargeUI, and
   * any other code returns null.
   */
  private static BaseView createPage(int requestCode, Activity activity, CallBack listener, Object data) {
    BaseView ui = null;
    switch (requestCode) {
    case 6:
      ui = new ChargeCenterPage(activity, listener, data);
      break;
    case 7:
      ui = new SndaChargeView(activity, listener, data);
      break;
    case 8:
      ui = new ChargeSmsUI(activity, listener, data);
      break;
    case 9:
      ui = new SzfChargeUI(activity, listener, data);
      break;
    case 10:
      ui = new BankChargeUI(activity, listener, data);
      break;
    case 11:
      ui = new PaySpecificationPage(activity, listener, data);
      break;
    case 12:
      ui = new SzfChargePage(activity, listener, data);
      break;
    case 13:
      ui = new PaymentUI(activity, listener, data);
      break;
    case 16:
      ui = new SzfChargeView(activity, listener, data);
      break;
    case 17:
      ui = new ChargeSmsDialog(activity, listener, data);
      break;
    case 18:
      ui = new SndaChargeDialog(activity, listener, data);
      break;
    case 20:
      ui = new ChargeSuccessPage(activity, listener, data);
      break;
    case 21:
      ui = new SmsChargePage(activity, listener, data);
      break;
    case 22:
      ui = new SndaChargeUI(activity, listener, data);
      break;
    case 32:
      ui = new WalletChargeUI(activity, listener, data);
      break;
    case 33:
      ui = new WalletChargePage(activity, listener, data);
      break;
    case 34:
      ui = new SndaChargeUI(activity, listener, data);
      break;
    
    default:
      ui=null;
      break;

    }
    return ui;
  }
  
  /**
   * Hides every page, then empties the stack; the Stack object itself is kept for later pushes.
   */
  public static void closeAll(){
	  if(uiStack!=null){
		  Iterator iterator= uiStack.iterator();
		  while(iterator.hasNext()){
			  BaseView ui= (BaseView) iterator.next();
			  ui.setVisible(false);
		  }
		  uiStack.removeAllElements();
	  }
	  
  }
  
  public static void logout(){
	  // The login status is read before the temporary cache is cleared and written back
	  // afterwards, so it is the one entry that survives the logout.
	  Object loginStatus = CacheUtil.getTempData("LoginStatus");
	  CacheUtil.clearTempCache();
	  CacheUtil.putTempData("LoginStatus", loginStatus);
	  closeAll();
  }

}
