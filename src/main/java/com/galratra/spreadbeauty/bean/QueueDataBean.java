package com.galratra.spreadbeauty.bean;

/**
 * Answer of the enter-queue call; nothing of it is read.
 */
public class QueueDataBean {
}
