package com.ralnelor.market.diarios.core.data.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.ralnelor.market.diarios.core.data.entities.Sites;

import java.sql.SQLException;
import java.util.List;

/**
 * Queries over the sites catalogue. Values always go in as query parameters.
 */
public class SitesDao {
	/** Sort orders of the favourites, as chosen in SortFavoritesDialog. */
	public static final int SORT_BY_NAME = 0;
	public static final int SORT_BY_COUNTRY = 1;

	private final Dao<Sites, Integer> dao;

	SitesDao(Dao<Sites, Integer> dao) {
		this.dao = dao;
	}

	private QueryBuilder<Sites, Integer> favourites() throws SQLException {
		QueryBuilder<Sites, Integer> query = dao.queryBuilder();
		query.where().eq(Sites.FAVOURITE, new SelectArg(1));
		return query;
	}

	public List<Sites> getFavourites() throws SQLException {
		return favourites().query();
	}

	public List<Sites> getFavourites(int sort) throws SQLException {
		if (sort == SORT_BY_COUNTRY)
			return getFavouritesOrderByCountry();
		return favourites().orderBy(Sites.SHORT_TEXT, true).query();
	}

	public List<Sites> getFavouritesOrderByCountry() throws SQLException {
		return favourites().orderBy(Sites.ID_COUNTRY, true).orderBy(Sites.SHORT_TEXT, true).query();
	}

	/** Every site, in catalogue order. */
	public List<Sites> getAllSites() throws SQLException {
		return dao.queryBuilder().orderBy(Sites.ID_SITE, true).query();
	}

	/** The sites whose name or group contains the text, ignoring case. */
	public List<Sites> search(String text) throws SQLException {
		String pattern = "%" + text + "%";
		QueryBuilder<Sites, Integer> query = dao.queryBuilder();
		query.where().like(Sites.SHORT_TEXT, new SelectArg(pattern)).or()
				.like(Sites.GROUP_NAME, new SelectArg(pattern));
		return query.orderBy(Sites.ID_SITE, true).query();
	}

	public void update(Sites site) throws SQLException {
		dao.update(site);
	}
}
