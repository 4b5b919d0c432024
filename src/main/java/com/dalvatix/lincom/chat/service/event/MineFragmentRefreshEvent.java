package com.dalvatix.lincom.chat.service.event;

/**
 * fragment刷新事件
 */

public class MineFragmentRefreshEvent {
}
