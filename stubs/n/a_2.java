// Stand-in for AndroidX collection's ArrayMap (n.a_2), which Maven Central does not serve: a plain Map.
package n;

import java.util.HashMap;

public class a_2<K, V> extends HashMap<K, V>
{
}
