// Stand-in for the maker's utility plug-in: an entry whose visibility a configuration decides.
package com.fenvavio.utils.config;

public interface IQSEntryInternal {
}
