/*
 * Saves and restores two independent snapshots in app-private files using Java serialization:
 * online account settings from main.onlinePrivate go to FILENAME_SYSTEM, and the running game
 * (panel state, AI level, engine, brain and panel view) goes to FILENAME. Each save removes the
 * existing file, fills a fresh serializable holder from the live objects and writes it. Each load
 * checks that the file exists, reads the holder and copies its fields back onto the live objects.
 * The save and load methods turn the caught I/O and class errors into a false result instead of
 * throwing.
 */
package com.game.good.ecarte;

import android.app.Activity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class GameSave {

	Main main;

	static final String FILENAME = "save";
	static final String FILENAME_SYSTEM = "save_system";

	public GameSave( Main main )
	{
		this.main = main;
	}

	////////////////////////////////////////////////////////////
	/// システムデータ関係
	////////////////////////////////////////////////////////////

	// オンライン対人戦設定の保存・復帰
	public boolean saveSystemData()
	{
		ObjectOutputStream oos = null;

		try
		{
			// The old file is deleted before the new stream is opened, so existSystemData reports
			// false until the write below has created the file again.
			if( existSystemData() )
				deleteSystemData();

			GameSaveSystemData data = new GameSaveSystemData();
			data.saveData(main.onlinePrivate);

			// MODE_PRIVATE places the file in the app's files directory, which is the directory
			// existFile builds its path from.
			oos = new ObjectOutputStream(main.context.openFileOutput(FILENAME_SYSTEM, Activity.MODE_PRIVATE));
			oos.writeObject(data);
		}
		catch( FileNotFoundException e )
		{
			return false;
		}
		catch( IOException e )
		{
			return false;
		}
		finally
		{
			// The stream is closed on success and on every caught failure, and a close error is
			// ignored, so it never changes the returned result.
			if( null != oos )
			{
				try {
					oos.close();
				} catch (IOException e) {
					// do nothing...
				}
			}
		}

		return true;
	}

	public boolean loadSystemData()
	{
		ObjectInputStream ois = null;
		try
		{
			// Returning here leaves ois null, so the finally block skips close.
			if( !existSystemData() )
			{
				return false;
			}
			ois = new ObjectInputStream(main.context.openFileInput(FILENAME_SYSTEM));
			// Both a corrupted stream and an unknown stored class end in a false result through
			// the catch blocks below.
			GameSaveSystemData data = (GameSaveSystemData)ois.readObject();
			data.loadData(main.onlinePrivate);
		}
		catch (StreamCorruptedException e) {
			return false;
		}
		catch (FileNotFoundException e) {
			return false;
		}
		catch (IOException e) {
			return false;
		}
		catch (ClassNotFoundException e) {
			return false;
		}
		finally
		{
			if( null != ois )
			{
				try {
					ois.close();
				} catch (IOException e) {
					// do nothing...
				}
			}
		}
		return true;
	}

	public boolean existSystemData() {
		return existFile(FILENAME_SYSTEM);
	}
	public boolean deleteSystemData() {
		return deleteFile(FILENAME_SYSTEM);
	}

	////////////////////////////////////////////////////////////
	/// ゲームデータ関係
	////////////////////////////////////////////////////////////

	// セーブ保存
	public boolean saveData()
	{
		ObjectOutputStream oos = null;

		try
		{
			if( existData() )
				deleteData();

			GameSaveData data = new GameSaveData();

			// The panel's state is stored here, while the engine's own state field is carried
			// separately inside data.engine.
			data.state = main.vPanel.state;
			data.aiLevel = main.settings.getAILevel();
			data.engine.saveData(main.engine);
			data.brain.saveData(main.brain.brain);
			data.panel.saveData(main.vPanel);

			oos = new ObjectOutputStream(main.context.openFileOutput(FILENAME, Activity.MODE_PRIVATE));
			oos.writeObject(data);
		}
		catch( FileNotFoundException e )
		{
			return false;
		}
		catch( IOException e )
		{
			return false;
		}
		finally
		{
			if( null != oos )
			{
				try {
					oos.close();
				} catch (IOException e) {
					// do nothing...
				}
			}
		}

		return true;
	}

	// セーブ復帰
	public boolean loadData()
	{
		ObjectInputStream ois = null;
		try
		{
			if( !existData() )
			{
				return false;
			}
			ois = new ObjectInputStream(main.context.openFileInput(FILENAME));
			GameSaveData data = (GameSaveData)ois.readObject();
			// A snapshot is applied only when the saved AI level equals the current setting. For
			// example, a game saved at level 2 and loaded with level 1 selected leaves the panel,
			// engine and brain unchanged, yet the method still returns true.
			if( main.settings.getAILevel() == data.aiLevel )
			{
				main.vPanel.state = data.state;
				// The panel is restored last because its loadData starts score threads and
				// refreshes the title bar, and by then the engine and brain already hold the saved
				// values.
				data.engine.loadData(main.engine);
				data.brain.loadData(main.brain.brain);
				data.panel.loadData(main.vPanel);
			}
		}
		catch (StreamCorruptedException e) {
			return false;
		}
		catch (FileNotFoundException e) {
			return false;
		}
		catch (IOException e) {
			return false;
		}
		catch (ClassNotFoundException e) {
			return false;
		}
		finally
		{
			if( null != ois )
			{
				try {
					ois.close();
				} catch (IOException e) {
					// do nothing...
				}
			}
		}

		return true;
	}

	public boolean existData() {
		return existFile(FILENAME);
	}
	public boolean deleteData() {
		return deleteFile(FILENAME);
	}

	boolean existFile( String fileName )
	{
		// The path is built by hand from getFilesDir, the same directory that openFileOutput
		// writes into and deleteFile removes from.
		String path = main.context.getFilesDir().getPath() + "/" + fileName;
		File f = new File(path);
		return f.exists();
	}

	boolean deleteFile( String fileName )
	{
		// Context.deleteFile returns false when nothing was removed, for example when the file
		// does not exist.
		return main.context.deleteFile(fileName);
	}
}
