package host

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLinux
import java.io.FileDescriptor

/**
 * The device's Linux calls as Robolectric plays them, plus dup(), which Robolectric leaves
 * unimplemented: it answers null, so a reader that duplicates a descriptor first (ExifInterface
 * given a FileDescriptor, as the media picker does) fails on FileInputStream(null). A JVM can't
 * duplicate a descriptor, so the same one is handed back, readable as its copy would be.
 * robolectric.properties names this shadow for every test.
 */
@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
class LinuxDup : ShadowLinux() {
    @Implementation
    fun dup(fd: FileDescriptor): FileDescriptor = fd
}
