/*
 * The README's start: runs the page file given as the first argument under Robolectric (see Page)
 * and prints what the page receives, one line each.
 */
package io.dcloud.start;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.Feature;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // Robolectric loads this class again in its sandbox, so the file goes by a system property.
        System.setProperty("page", args[0]);
        Result result = new JUnitCore().run(Request.aClass(Start.class));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String pageFile = System.getProperty("page");
        if (pageFile == null) {
            return;
        }
        Page page = Page.start();
        page.echo = true;
        page.run((JSONArray) JSON.parse(new String(Files.readAllBytes(Paths.get(pageFile)), "UTF-8"), Feature.OrderedField));
    }
}
