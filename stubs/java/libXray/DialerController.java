/*
 * Part of the stand-in for the Xray core (libXray): the controller that the core asks to protect
 * each socket it dials.
 */
package libXray;

public interface DialerController {
    boolean protectFd(long fd);
}
