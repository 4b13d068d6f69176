package com.branedor.view;

// Named only by an unused field of SocketListActivity; RTPullListView does the pull-to-refresh.
public class PullToRefresh {
}
