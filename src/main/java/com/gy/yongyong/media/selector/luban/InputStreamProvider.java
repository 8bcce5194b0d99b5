/*
 * Opens an input stream on one source, closes it, and reports its path.
 */
package com.gy.yongyong.media.selector.luban;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {

    InputStream open() throws IOException;

    void close();

    String getPath();
}
