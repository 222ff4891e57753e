import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

public class MainMIDlet extends MIDlet implements Runnable, DataListener
{

	private static Display display = null;

	private GameView canvas = null;

	private boolean running = false;

	private Thread gameThread = null;


	public static SensorConnection sensor;

	public static boolean tiltEnabled = false;
	
	private SensorInfo[] sensorInfos;
	private static boolean intMode = false;

	/** Cria uma nova instância do MainMIDlet */

	public MainMIDlet()
	{
		//Seta o objeto display para este MIDlet
		display = Display.getDisplay(this);

		//Inicializa a Thread desta classe
		gameThread = new Thread(this);

		//Instancia a classe principal do jogo
		canvas = new GameView(this);

		GameConfig.gameScreen = canvas;

		detectPlatform();
	}

	protected void startApp()
	{
		if (!running)
		{
			running = true;
			//Seta o canvas , para o display ,fazendo-o visivel
			display.setCurrent(canvas);
			tiltEnabled = false;

			//Inicializa a Thread principal
			gameThread.start();
		}
	}

	protected void pauseApp()
	{
		canvas.pause();
	}

	protected void destroyApp(boolean unconditional)
	{
		//Interrompe a thread principal
		running = false;

		//Fecha os dados do jogo
		if (GameConfig.gameData != null)
			 GameConfig.gameData.save();

		//Fecha o sensor
		try
		{
			if (sensor != null)
				sensor.close();
		}
		catch (IOException e)
		{
		}

	}

	public final void shutdown()
	{
		destroyApp(true);
	}

	public void run()
	{
		//Fica no loop da Thread , finalizando somente quando a variável 'running' retorna false
		while (running)
												{

			//    usa o metodo update() do Canvas para fazer o loop principal do jogo
			canvas.update();
			//Faz um sleep em milisegundos, pra não torrar o processador
			try
			{
				Thread.sleep(2);
			}
			catch (Exception e)
			{
				System.out.println("Game Exception:  " + e);
			}
		}

		//Desaloca os recursos do jogo
		canvas.destroy();

		//Desaloca os recursos do Midlet
		this.notifyDestroyed();
	}

	public static void onHit()
	{
		if (GameState.player != null)
		{
			GameState.player.hitPending = false;	
		}
		
		if (GameConfig.vibrationOn)
		{
			display.vibrate(2);	
		}
	}

	private synchronized void detectPlatform()
	{
		sensor = openSensor();

		if (sensor == null)
		{
			// aparelho sem acelerometro
			return;
		}

		String prop = System.getProperty("microedition.platform");
		if (prop.charAt(2) == 'k')
		{
			GameConfig.tiltLimitX = 3;
			GameConfig.tiltLimitY = 3;
		}
		else if (prop.charAt(2) == 'n')
		{
			GameConfig.tiltLimitX = 100;
			GameConfig.tiltLimitY = 100;
		}
		else if (prop.charAt(2) == 'm' || prop.charAt(0) == 'G')
		{
			GameConfig.tiltLimitX = 10;
			GameConfig.tiltLimitY = 10;
		}
	}

	private SensorConnection openSensor()
	{
		String url = "";

		sensorInfos = SensorManager.findSensors("acceleration", null);

		if (sensorInfos.length == 0)
		{
			// nenhum acelerometro encontrado
			return null;
		}

		int[] dataTypes = new int[sensorInfos.length];


		int i = 0;


		while (!tiltEnabled)
		{

			if (i < sensorInfos.length)
			{

				dataTypes[i] = sensorInfos[i].getChannelInfos()[0].getDataType();


				//verifica qual o tipo de dados dos sensores encontrados
				//procura pelo primeiro sensor do tipo TYPE_INT ou TYPE_DOUBLE

				if (dataTypes[i] == ChannelInfo.TYPE_INT)
				{
					url = sensorInfos[i].getUrl();
					tiltEnabled = true;
					intMode = true;
				}
				else if (dataTypes[i] == ChannelInfo.TYPE_DOUBLE)
				{

					url = sensorInfos[i].getUrl();
					tiltEnabled = true;
					intMode = false;
				}

				i++;
			}
			else
			{
				// nenhum acelerometro do tipo TYPE_INT ou TYPE_DOUBLE
				return null;
			}

		}

		try
		{
			return (SensorConnection) Connector.open(url);
		}
		catch (java.io.IOException ioe)
		{
			ioe.printStackTrace();
			return null;
		}
	}

	public void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost)
	{

		if (!intMode)
		{

			double[] dblAverage = new double[3];
			double[][] dblValues = new double[3][3];
			double channelSum = 0;

			 for(int i=0; i < 3; i++)
			 {
				dblValues[i] = data[i].getDoubleValues();  //get last 3 values
				channelSum = 0;
				
				 for(int j=0; j < 3; j++)
				 {
					channelSum += dblValues[i][j];
				 }
				dblAverage[i] = channelSum / 3;
			 }

			if (GameState.player != null)
			{
				GameConfig.tiltX = (float) dblAverage[0];
				GameConfig.tiltY = (float) dblAverage[1];
			}

		}
		else
		{
			int[] intAverage = MainMIDlet.averageInts(data);

			if (GameState.player != null)
			{
				GameConfig.tiltX = intAverage[0];
				GameConfig.tiltY = intAverage[1];
			}
		}
	}

	
	private static int[] averageInts(Data[] data)
	{
		int[] intAverage = new int[3];
		int[][] intValues = new int[3][3];
		int channelSum = 0;

		//get the 3 values from each channel
		 for(int i = 0; i < 3; i++)
		 {
			//get last 3 values
			intValues[i] = data[i].getIntValues();
			channelSum = 0;
			
			 for(int j = 0; j < 3; j++)
			 {
				channelSum += intValues[i][j];
			 }
			intAverage[i] = channelSum / 3;
		 }
		return intAverage;
	}
	
}
