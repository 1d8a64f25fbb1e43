package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import main.Nickname;

/**
 * Part of the stand-in server (the real one no longer exists): the accounts file, one account a
 * line, fields split by "|":
 * <pre>
 * screen name|password|e-mail|registration (1 none, 2 limited, 3 full)|class|member since (secs)
 * </pre>
 * The class is trial, admin, aol, pay or free.
 * Lines starting with # are comments and are written back as they were.
 */
class Accounts
{
	static final String[] CLASSES = { "trial", "admin", "aol", "pay", "free" };

	/** One account; evil is the warning level, kept only while the stand-in runs. */
	static class Account
	{
		String name;
		String password;
		String email;
		int registration;
		int classFlag;
		long memberSince;
		int evil;

		String key()
		{
			return Nickname.normalize(name);
		}
	}

	private File file;
	private Vector comments = new Vector();
	private Vector accounts = new Vector();
	private Hashtable byName = new Hashtable();

	Accounts(File file)
		throws IOException
	{
		this.file = file;
		BufferedReader in = new BufferedReader(new FileReader(file));
		String line;
		while ((line = in.readLine()) != null)
		{
			if (line.startsWith("#") || line.trim().length() == 0)
			{
				comments.addElement(line);
				continue;
			}
			String[] f = split(line, 6);
			Account a = new Account();
			a.name = f[0];
			a.password = f[1];
			a.email = f[2];
			a.registration = number(f[3], 3);
			a.classFlag = 0x10;
			for (int i = 0; i < CLASSES.length; i++)
				if (CLASSES[i].equalsIgnoreCase(f[4].trim()))
					a.classFlag = 1 << i;
			a.memberSince = number(f[5], 0);
			accounts.addElement(a);
			byName.put(a.key(), a);
		}
		in.close();
	}

	/** The fields of a line split by "|", at least n of them (missing ones empty). */
	static String[] split(String line, int n)
	{
		Vector v = new Vector();
		int start = 0;
		for (int i = line.indexOf('|'); i >= 0; i = line.indexOf('|', start))
		{
			v.addElement(line.substring(start, i));
			start = i + 1;
		}
		v.addElement(line.substring(start));
		while (v.size() < n)
			v.addElement("");
		String[] f = new String[v.size()];
		v.copyInto(f);
		return f;
	}

	private static int number(String s, int dflt)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return dflt;
		}
	}

	Account get(String name)
	{
		return (name == null) ? null : (Account) byName.get(Nickname.normalize(name));
	}

	/** The accounts whose e-mail address is this one, case aside. */
	Vector byEmail(String email)
	{
		Vector v = new Vector();
		for (Enumeration e = accounts.elements(); e.hasMoreElements(); )
		{
			Account a = (Account) e.nextElement();
			if (a.email.equalsIgnoreCase(email.trim()))
				v.addElement(a);
		}
		return v;
	}

	/** Writes every account back, after the comment lines. */
	void save()
		throws IOException
	{
		PrintWriter out = new PrintWriter(new FileWriter(file));
		for (int i = 0; i < comments.size(); i++)
			out.println(comments.elementAt(i));
		for (int i = 0; i < accounts.size(); i++)
		{
			Account a = (Account) accounts.elementAt(i);
			String cls = CLASSES[CLASSES.length - 1];
			for (int j = 0; j < CLASSES.length; j++)
				if (a.classFlag == 1 << j)
					cls = CLASSES[j];
			out.println(a.name + "|" + a.password + "|" + a.email + "|" + a.registration + "|" + cls
						+ "|" + a.memberSince);
		}
		out.close();
	}
}
