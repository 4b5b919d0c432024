/*
 * Checks AVIMConversation objects and derives their type, the other party's id, the member list
 * and a display name. isValidConversation is the gate that the other four methods call first. A
 * conversation passes when it is non-null, its members are non-empty and include the current
 * user's id from ChatManager, and its type attribute is Single with exactly two members or is
 * Group. When the check fails, each method returns its own default: Group, the self id, null or an
 * empty string. Display names come from CacheService user lookups.
 */
package com.dalvatix.lincom.chat.control;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.dalvatix.lincom.chat.model.ConversationType;
import com.dalvatix.lincom.chat.service.CacheService;
import com.dalvatix.lincom.domain.UserInfo;

import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

public class ConversationHelper {
  public  static boolean isValidConversation(AVIMConversation conv) {
    // valid turns false at the first failing check, and invalidReason is kept only for the debug
    // log at the end.
    boolean valid = true;
    String invalidReason = "";
    if (conv == null) {
      invalidReason = "conversation is null";
      valid = false;
    } else {
      KJLoger.debug("conversation id :" + conv.getConversationId());
      if (conv.getMembers() == null || conv.getMembers().size() == 0) {
        invalidReason = "conversation members null or empty";
        valid = false;
      } else {
        List<String> names = conv.getMembers();
        boolean includeMe = false;
        KJLoger.debug("me :" + ChatManager.getInstance().getSelfId());
        for (String name : names) {
          KJLoger.debug("conversation names :" + name);
          if (name.equals(ChatManager.getInstance().getSelfId())) {
            includeMe = true;
            break;
          }
        }
        if (!includeMe) {
          invalidReason = "conversation members not include you";
          valid = false;
        } else {
          Object typeAttribute = conv.getAttribute(ConversationType.TYPE_KEY);
          // a conversation without a type is treated as one-to-one
          if (typeAttribute == null) {
            typeAttribute = ConversationType.Single.getValue();
            // Writing the default back into the conversation lets the unchecked Integer cast in
            // typeOfConversation find a value later.
            conv.setAttribute(ConversationType.TYPE_KEY, ConversationType.Single.getValue());
          }
          // The attribute must be stored as an Integer; any other type throws ClassCastException
          // here.
          int type = (Integer) typeAttribute;
          if (type == ConversationType.Single.getValue()) {
            // For example, members [me, A] pass, but [me, A, B] tagged Single fail.
            if (conv.getMembers().size() != 2 || !conv.getMembers().contains(ChatManager.getInstance().getSelfId())) {
              invalidReason = "oneToOne conversation not correct";
              valid = false;
            }

          } else if (type == ConversationType.Group.getValue()) {

          } else {
            invalidReason = "typeInt wrong";
            valid = false;
          }
        }
      }
    }

    if (!valid) {
      KJLoger.debug("invalid reason : " + invalidReason);
    }
    return valid;
  }
  public  static ConversationType typeOfConversation(AVIMConversation conv) {
    // Invalid conversations are reported as Group.
    ConversationType type = ConversationType.Group;
    if (isValidConversation(conv)) {
      // Validation has already filled in a missing type attribute, so a value is present here.
      int typeInt = (Integer)conv.getAttribute(ConversationType.TYPE_KEY);
      type = ConversationType.fromInt(typeInt);
    } else {
    	KJLoger.debug("invalid conversation ");
    }
    return type;
  }
  /**
   * @param conv 一对一会话
   * @return 对方id
   */
  public  static String otherIdOfConversation(AVIMConversation conv) {
    // The self id is returned unchanged when the conversation is not a valid one-to-one
    // conversation.
    String otherId = ChatManager.getInstance().getSelfId();
    if (ConversationHelper.isValidConversation(conv)
        && ConversationHelper.typeOfConversation(conv) == ConversationType.Single) {
      List<String> members = conv.getMembers();
      if (members.size() == 2) {
        // Picks the member that is not the current user, so [A, me] gives A.
        otherId = members.get(0).equals(ChatManager.getInstance().getSelfId()) ? members.get(1) : members.get(0);
      }
    }
    return otherId;
  }


  public  static List<String>otherIdOfGroupConversation(AVIMConversation conv) {
      if (ConversationHelper.isValidConversation(conv)
          && ConversationHelper.typeOfConversation(conv) == ConversationType.Group) {
          // The returned list is the full member list, and validation guarantees it contains the
          // current user.
          return conv.getMembers();
      }

      return null;
  }
  
  public  static String nameOfConversation(AVIMConversation conv) {
	    String name = "";
	    if (isValidConversation(conv)) {
	      if (typeOfConversation(conv) == ConversationType.Single) {
	        String otherId = otherIdOfConversation(conv);
	        // The user is looked up in the cache only; if it is missing, a fixed fallback label is
	        // used instead.
	        UserInfo user = CacheService.lookupUser(otherId);
	        if (user != null) {
	          name =  user.getName();
	        } else {
	        	KJLoger.debug("use is null");
	          name = "对话";
	        }
	      } else {
	        // A group conversation's name is tried as a user id. If it resolves, that user's name
	        // plus a suffix is shown; otherwise the raw conversation name is shown.
	        UserInfo user = CacheService.lookupUser(conv.getName());
	        if (user != null) {
	          name =  user.getName()+"的会诊";
	        } else {
	          name = conv.getName();
	        }
	      }
	    }
	    return name;
	  }

	  public  static String titleOfConversation(AVIMConversation conv) {
	    String name = "";
	    if (isValidConversation(conv)) {
	      // Both branches call nameOfConversation, so the title always equals the name.
	      if (typeOfConversation(conv) == ConversationType.Single) {
	        name = nameOfConversation(conv);
	      } else {
	        name =nameOfConversation(conv);
	      }
	    }
	    return name;
	  }
}
