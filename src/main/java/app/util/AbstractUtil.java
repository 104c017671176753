/*
 * Empty package-private base class that the package's utility classes extend.
 */
package app.util;

abstract class AbstractUtil
{
}
