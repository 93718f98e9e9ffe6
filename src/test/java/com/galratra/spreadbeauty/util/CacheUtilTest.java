/*
 * Checks CacheUtil's file cache round trip. serializable writes a list under a file name.
 * unSerializable reads it back only while the file's age is within the chosen CacheModel span, and
 * removeCache deletes the file. File ages are set by back-dating the modification time rather than
 * by waiting.
 */
package com.galratra.spreadbeauty.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {
    @Test
    public void aCacheReadsBackUntilItsModelsSpanHasPassed() {
        Context context = RuntimeEnvironment.getApplication();
        // Written to the app's files directory, where getFileStreamPath finds it below.
        CacheUtil.serializable("list.cac", context, new ArrayList<>(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), CacheUtil.unSerializable("list.cac", context, CacheUtil.CacheModel.CACHE_MODEL_SHORT));

        // two hours old: past the short span, still within the longer ones
        context.getFileStreamPath("list.cac").setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000L);
        assertNull(CacheUtil.unSerializable("list.cac", context, CacheUtil.CacheModel.CACHE_MODEL_SHORT));
        assertEquals(Arrays.asList("a", "b"), CacheUtil.unSerializable("list.cac", context, CacheUtil.CacheModel.CACHE_MODEL_ML));
        // two days old: only the longest span keeps it
        context.getFileStreamPath("list.cac").setLastModified(System.currentTimeMillis() - 48 * 3600 * 1000L);
        assertNull(CacheUtil.unSerializable("list.cac", context, CacheUtil.CacheModel.CACHE_MODEL_ML));
        assertEquals(Arrays.asList("a", "b"), CacheUtil.unSerializable("list.cac", context, CacheUtil.CacheModel.CACHE_MODEL_MAX));

        CacheUtil.removeCache("list.cac", context);
        // Once the file is removed, even the longest span reads null.
        assertNull(CacheUtil.unSerializable("list.cac", context, CacheUtil.CacheModel.CACHE_MODEL_MAX));
    }
}
