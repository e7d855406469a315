/*
 * Defines twelve static descriptors, each tied to a qd type and a value type, and builds them once
 * in the static initializer: priorityExtension and pairExtension with i_2.j, the other ten with
 * i_2.i. registerAllExtensions hands every one to an xd.g registry. Calling it first runs the
 * static block, so no descriptor is null when registered.
 */
package app.proto;

import java.util.List;

import qd.c_2;
import qd.d;
import qd.g;
import qd.l_2;
import qd.n_2;
import qd.q_2;
import qd.s_2;
import qd.u_2;

import xd.i_2;
import xd.z_2;

public final class MessageExtensions {
    /**
     * The first type argument is the qd type a descriptor belongs to and the second its value
     * type; four descriptors (message, nested, group and pair) belong to n_2.
     */
    public static final i_2.f_2<qd.l_2, Integer> priorityExtension;
    public static final i_2.f_2<c_2, List<qd.b_2>> listExtension;
    public static final i_2.f_2<d, List<qd.b_2>> itemsExtension;
    public static final i_2.f_2<qd.i_2, List<qd.b_2>> setExtension;
    public static final i_2.f_2<n_2, List<qd.b_2>> messageExtension;
    public static final i_2.f_2<n_2, List<qd.b_2>> nestedExtension;
    public static final i_2.f_2<n_2, List<qd.b_2>> groupExtension;
    public static final i_2.f_2<n_2, qd.b_2.b_3.c_2> pairExtension;
    public static final i_2.f_2<g, List<qd.b_2>> entryExtension;
    public static final i_2.f_2<u_2, List<qd.b_2>> blockExtension;
    public static final i_2.f_2<q_2, List<qd.b_2>> sequenceExtension;
    public static final i_2.f_2<s_2, List<qd.b_2>> streamExtension;

    static {
        // Passes the qd.l_2 instance from G(), the value 0, two nulls, number 151, INT32 and
        // Integer.class; 151 is also pairExtension's number, but on n_2 rather than qd.l_2.
        priorityExtension = i_2.j(qd.l_2.G(), 0, null, null, 151,
                z_2.b_2.INT32, Integer.class);
        // Every i_2.i call passes qd.b_2.v(), null, a number, MESSAGE, false and qd.b_2.class;
        // they differ only in the first argument and the number, which is 150 except for nested
        // (152) and group (153).
        listExtension = i_2.i(c_2.g0(),
                qd.b_2.v(),
                null,
                150,
                z_2.b_2.MESSAGE,
                false,
                qd.b_2.class);
        itemsExtension = i_2.i(d.D(), qd.b_2.v(), null, 150,
                z_2.b_2.MESSAGE, false, qd.b_2.class);
        setExtension = i_2.i(qd.i_2.O(), qd.b_2.v(), null, 150,
                z_2.b_2.MESSAGE, false, qd.b_2.class);
        // The three List descriptors on n_2 differ only by number (150, 152, 153), and
        // pairExtension takes 151, so each number appears once on n_2.
        messageExtension = i_2.i(n_2.M(), qd.b_2.v(), null, 150,
                z_2.b_2.MESSAGE, false, qd.b_2.class);
        nestedExtension = i_2.i(n_2.M(), qd.b_2.v(), null, 152,
                z_2.b_2.MESSAGE, false, qd.b_2.class);
        groupExtension = i_2.i(n_2.M(), qd.b_2.v(), null, 153,
                z_2.b_2.MESSAGE, false, qd.b_2.class);
        // qd.b_2.b_3.c_2.H() is passed as both the second and the third argument, and the value
        // class matches that type.
        pairExtension = i_2.j(n_2.M(), qd.b_2.b_3.c_2.H(), qd.b_2.b_3.c_2.H(), null, 151,
                z_2.b_2.MESSAGE, qd.b_2.b_3.c_2.class);
        entryExtension = i_2.i(g.z(), qd.b_2.v(), null, 150,
                z_2.b_2.MESSAGE, false, qd.b_2.class);
        blockExtension = i_2.i(u_2.E(), qd.b_2.v(), null, 150,
                z_2.b_2.MESSAGE, false, qd.b_2.class);
        sequenceExtension = i_2.i(q_2.T(), qd.b_2.v(), null, 150,
                z_2.b_2.MESSAGE, false, qd.b_2.class);
        streamExtension = i_2.i(s_2.G(), qd.b_2.v(), null, 150,
                z_2.b_2.MESSAGE, false, qd.b_2.class);
    }

    /**
     * Adds all twelve descriptors in declaration order through registry.a.
     */
    public static void registerAllExtensions(xd.g registry) {
        registry.a(priorityExtension);
        registry.a(listExtension);
        registry.a(itemsExtension);
        registry.a(setExtension);
        registry.a(messageExtension);
        registry.a(nestedExtension);
        registry.a(groupExtension);
        registry.a(pairExtension);
        registry.a(entryExtension);
        registry.a(blockExtension);
        registry.a(sequenceExtension);
        registry.a(streamExtension);
    }
}
