/*
 * Two static methods each pass their string to the inherited println and always return true.
 */
package component.droidassist;

public class BuglyTransform extends MethodTransform {

    public static boolean checkUploadRecordCrash(String s) {
        println(s);
        return true;
    }

    public static boolean handleNativeException2(String s) {
        println(s);
        return true;
    }
}
