/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.remoting;

/** The entries of a remoting message: the method's signature, its arguments ARG0.. and the result. */
public interface RemotingConstants {

	String METHOD_KEY = "METHOD";

	String ARG = "ARG";

	String RESULT_LEY = "RESULT";
}
