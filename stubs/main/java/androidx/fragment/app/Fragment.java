package androidx.fragment.app;

/** Stand-in for androidx.fragment's Fragment (served only as an AAR); see the README. */
public class Fragment {
}
