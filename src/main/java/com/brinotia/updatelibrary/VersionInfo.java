/*
 * Update details carried as a serialized intent extra; file is set only once the download
 * completes.
 */
package com.brinotia.updatelibrary;

import java.io.File;
import java.io.Serializable;

public class VersionInfo implements Serializable {

    public String fileUrl;
    public String title;
    public String message;
    public boolean force;

    public File file;

}
