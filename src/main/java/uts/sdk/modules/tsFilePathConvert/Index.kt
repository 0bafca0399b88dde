/*
 * Turns a source path into an absolute path in two ways: getFilePath returns empty input unchanged
 * before delegating, while getFilePathJoin always hands the path to the UTS runtime.
 */
package uts.sdk.modules.tsFilePathConvert

import com.dordevex.tinrec.FilePathConverter
import io.dcloud.uts.UTSAndroid

val getFilePath : (sourcePath: String) -> String = fun(sourcePath: String) : String {
    if (sourcePath.isEmpty()) {
        return sourcePath
    }
    return FilePathConverter.convertToAbsolutePath(sourcePath)
}

val getFilePathJoin : (sourcePath: String) -> String = fun(sourcePath: String) : String {
    return UTSAndroid.convert2AbsFullPath(sourcePath)
}
