// Stand-in for the collections backport's Comparator: the pre-generics ordering interface.
package java12.util;

/**
 * Orders two objects: negative, zero or positive as the first is less, equal or greater.
 */
public interface Comparator
{
    int compare(Object a, Object b);
}
