/* Stand-in for the native libSafeKBCrypter that com.misarel.safekb.sec.SafeKBCrypter loads. */
#include <jni.h>
