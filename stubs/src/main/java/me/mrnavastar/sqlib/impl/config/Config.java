// Stand-in for SQLib's config: only the local-database part (Config.Local, directory and validate) that SQLib and SqlLibConfigLocalMixin use.
package me.mrnavastar.sqlib.impl.config;

import java.io.File;

public class Config {

    public static class Local {
        public String directory;

        /**
         * A named directory is valid; one that does not exist yet is created.
         */
        public boolean validate() {
            if (directory == null || directory.isEmpty()) {
                return false;
            }
            File dir = new File(directory);
            return dir.isDirectory() || dir.mkdirs();
        }
    }
}
