/*
 * Maps a raw ORMLite result row to its first column's string, ignoring the rest.
 */
package app.search.suggest;

import com.j256.ormlite.dao.RawRowMapper;

public final class WordRowMapper implements RawRowMapper<String>
{
    @Override
    public String mapRow(String[] columnNames, String[] resultColumns)
    {
        return resultColumns[0];
    }
}
